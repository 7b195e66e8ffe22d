/* Stand-in for Minecraft's PoseStack, written from the mod's calls. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms; the top one applies to what is drawn now. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f())); }

    // pushPose
    public void m_85836_() { stack.push(new Pose(new Matrix4f(stack.peek().pose))); }

    // popPose
    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    // translate
    public void m_85837_(double x, double y, double z) { stack.peek().pose.translate((float) x, (float) y, (float) z); }

    // scale
    public void m_85841_(float x, float y, float z) { stack.peek().pose.scale(x, y, z); }

    // mulPose
    public void m_252781_(Quaternionf q) { stack.peek().pose.rotate(q); }

    public void mulPose(Quaternionf q) { m_252781_(q); }

    // last
    public Pose m_85850_() { return stack.peek(); }

    /** One entry of the stack. */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        // pose
        public Matrix4f m_252922_() { return pose; }
    }
}
