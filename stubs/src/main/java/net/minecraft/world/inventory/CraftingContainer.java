/* Stand-in for Minecraft's CraftingContainer, written from the mod's calls. */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

/** A width x height crafting grid, row by row. */
public class CraftingContainer extends SimpleContainer {
    private final int width;
    private final int height;

    public CraftingContainer(int width, int height) {
        super(width * height);
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
