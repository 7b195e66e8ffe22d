/* Stand-in for Minecraft's TooltipFlag, written from the mod's calls. */
package net.minecraft.world.item;

/** Whether a tooltip shows the advanced (F3+H) lines. */
public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
