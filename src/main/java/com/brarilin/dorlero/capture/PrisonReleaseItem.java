/*
 * An item that adds three fixed tooltip lines naming it, saying how to use it and that it is
 * consumed. Freeing a player is not done here but in the entity-interact event handler.
 */
package com.brarilin.dorlero.capture;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PrisonReleaseItem extends Item {

    public PrisonReleaseItem(Item.Properties props) {
        super(props);
    }

    /**
     * Adds the same lines regardless of level, which may be null, or tooltip flag.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Jailbreaker Seal")
            .m_130938_(s -> s.m_131140_(ChatFormatting.AQUA).m_131136_(true)));
        tooltip.add(Component.m_237113_("Right-click a jailed player to free them.")
            .m_130938_(s -> s.m_131140_(ChatFormatting.GRAY)));
        tooltip.add(Component.m_237113_("Consumed on use.")
            .m_130938_(s -> s.m_131140_(ChatFormatting.DARK_GRAY).m_131155_(true)));
    }
}
