/*
 * Adds a "Movement" line to the tooltip of any stack that MoveOnBootsUtil counts as boots, on the
 * client only. When the stack has a move id, that id is shown in gold; when the id is null, a dark
 * gray "Movement: None" line is added instead. Stacks that are not boots get no line.
 */
package dorlero.client;

import dorlero.move.MoveOnBootsUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BootsTooltipHandler {
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent e) {
        ItemStack stack = e.getItemStack();
        if (!MoveOnBootsUtil.isBoots(stack)) return;

        String id = MoveOnBootsUtil.getMoveId(stack);
        if (id != null) {
            e.getToolTip().add(
                    Component.m_237113_("Movement: ").m_7220_(Component.m_237113_(id).m_130940_(ChatFormatting.GOLD))
            );
        } else {
            e.getToolTip().add(
                    Component.m_237113_("Movement: None").m_130940_(ChatFormatting.DARK_GRAY)
            );
        }
    }
}
