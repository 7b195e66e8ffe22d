/* Stand-in for Minecraft's VertexConsumer, written from the mod's calls. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices one attribute at a time; endVertex closes each. */
public interface VertexConsumer {
    // vertex (position transformed by the pose)
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);

    // color
    VertexConsumer m_85950_(float r, float g, float b, float a);

    // endVertex
    void m_5752_();
}
