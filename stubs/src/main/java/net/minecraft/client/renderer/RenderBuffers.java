/* Stand-in for Minecraft's RenderBuffers, written from the mod's calls. */
package net.minecraft.client.renderer;

/** The client's buffers for drawing the level. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    // bufferSource
    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
