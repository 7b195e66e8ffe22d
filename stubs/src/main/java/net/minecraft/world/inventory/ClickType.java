/* Stand-in for Minecraft's ClickType, written from the mod's calls. */
package net.minecraft.world.inventory;

/** A click on a menu slot: pick up / put down, or shift-click. */
public enum ClickType {
    PICKUP, QUICK_MOVE
}
