/* Stand-in for Forge's LogicalSide, written from the mod's calls. */
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
    public boolean isClient() { return this == CLIENT; }
}
