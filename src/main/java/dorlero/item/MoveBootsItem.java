/*
 * Defines armor that always goes in the boots slot and whose tooltip names the move stored on the
 * stack. The tooltip override adds a translated movement label followed by the id in gold, or a
 * dark gray translated no-movement line when the id is null. After that line is added, the parent
 * class adds its own tooltip lines.
 */
package dorlero.item;

import dorlero.move.MoveOnBootsUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class MoveBootsItem extends ArmorItem {
    public MoveBootsItem(ArmorMaterial material, Item.Properties props) {
        // The armor type is fixed to BOOTS, so callers pass only the material and the item
        // properties.
        super(material, Type.BOOTS, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {

        String id = MoveOnBootsUtil.getMoveId(stack);
        if (id != null) {
            tooltip.add(
                    Component.m_237115_("tooltip.dorlero.movement")
                            .m_130946_(": ")
                            .m_7220_(Component.m_237113_(id).m_130940_(ChatFormatting.GOLD))
            );
        } else {
            tooltip.add(
                    Component.m_237115_("tooltip.dorlero.no_movement")
                            .m_130940_(ChatFormatting.DARK_GRAY)
            );
        }

        // Called after the movement line is added, so that line appears before any lines the
        // parent adds.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
