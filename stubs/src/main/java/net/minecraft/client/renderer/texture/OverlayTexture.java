/* Stand-in for Minecraft's OverlayTexture, written from the mod's calls. */
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (u in the low half, v in the high half). */
public class OverlayTexture {
    // NO_OVERLAY: u 0, v 10
    public static final int f_118083_ = 10 << 16;
}
