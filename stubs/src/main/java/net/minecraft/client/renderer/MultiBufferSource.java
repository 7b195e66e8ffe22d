/* Stand-in for Minecraft's MultiBufferSource, written from the mod's calls. */
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    /** The buffers of a frame: each quad drawn into them is recorded in world coordinates. */
    class BufferSource implements MultiBufferSource {
        // getBuffer
        @Override
        public VertexConsumer m_6299_(RenderType type) { return new Recorder(type); }
    }

    /** Collects vertices; every fourth closes a quad, recorded by its centre and colour. */
    final class Recorder implements VertexConsumer {
        private final RenderType type;
        private final List<Vector3f> corners = new ArrayList<>();
        private Vector3f pos = new Vector3f();
        private float[] colour = {1f, 1f, 1f, 1f};

        Recorder(RenderType type) { this.type = type; }

        // vertex
        @Override
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            pos = pose.transformPosition(x, y, z, new Vector3f());
            return this;
        }

        // color
        @Override
        public VertexConsumer m_85950_(float r, float g, float b, float a) {
            colour = new float[] {r, g, b, a};
            return this;
        }

        // endVertex
        @Override
        public void m_5752_() {
            corners.add(pos);
            if (corners.size() < 4) return;
            Vector3f c = new Vector3f();
            for (Vector3f v : corners) c.add(v);
            c.div(4f);
            corners.clear();
            Vec3 cam = Minecraft.getInstance().f_91063_.m_109153_().m_90583_();
            int argb = (int) (colour[3] * 255) << 24 | (int) (colour[0] * 255) << 16 | (int) (colour[1] * 255) << 8 | (int) (colour[2] * 255);
            Minecraft.record(String.format("quad %s at %.2f %.2f %.2f #%08X", type,
                    c.x + cam.f_82479_, c.y + cam.f_82480_, c.z + cam.f_82481_, argb));
        }
    }
}
