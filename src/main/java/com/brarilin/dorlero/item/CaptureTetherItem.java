/*
 * Defines an item whose only behaviour beyond construction is a method that appends four fixed
 * lines to the given tooltip list: a gold heading and three lines of capture instructions. The
 * stack, level and flag arguments are never read, so every stack shows the same text.
 */
package com.brarilin.dorlero.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Simple marker item: right-click a ghost to start a capture. */
public class CaptureTetherItem extends Item {
  public CaptureTetherItem(Properties props) {
    super(props);
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    tooltip.add(Component.m_237113_("Capture Tool").m_130938_(s -> s.m_131140_(ChatFormatting.GOLD).m_131136_(true)));
    tooltip.add(Component.m_237113_("Right-click a ghost to start a capture.").m_130940_(ChatFormatting.GRAY));
    tooltip.add(Component.m_237113_("Escort them to your faction base to claim the head.").m_130940_(ChatFormatting.GRAY));
    // Two formatting calls are chained, so this line gets ITALIC on top of DARK_GRAY.
    tooltip.add(Component.m_237113_("No teleporting. If separated, capture fails.").m_130940_(ChatFormatting.DARK_GRAY).m_130940_(ChatFormatting.ITALIC));
  }
}
