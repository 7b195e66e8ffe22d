/* Stand-in for Minecraft's RenderType, written from the mod's calls. */
package net.minecraft.client.renderer;

/** A named way of drawing vertices. */
public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning");

    private final String name;

    private RenderType(String name) { this.name = name; }

    // lightning: position-colour quads, no texture
    public static RenderType m_110502_() { return LIGHTNING; }

    @Override
    public String toString() { return name; }
}
