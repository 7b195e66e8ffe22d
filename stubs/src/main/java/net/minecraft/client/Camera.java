/* Stand-in for Minecraft's Camera, written from the mod's calls. */
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Where the view is seen from: at the eyes in first person, four blocks off in third person. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private float yaw;
    private float pitch;
    private float roll;

    /** Follows the entity for a new frame or tick. */
    public void setup(Entity e, CameraType type) {
        yaw = e.m_146908_();
        pitch = e.m_146909_();
        Vec3 eye = e.m_146892_();
        Vec3 look = e.m_20154_();
        position = switch (type) {
            case FIRST_PERSON -> eye;
            case THIRD_PERSON_BACK -> eye.m_82549_(look.m_82490_(-4));
            case THIRD_PERSON_FRONT -> eye.m_82549_(look.m_82490_(4));
        };
        if (type == CameraType.THIRD_PERSON_FRONT) {
            yaw += 180f;
            pitch = -pitch;
        }
    }

    // getPosition
    public Vec3 m_90583_() { return position; }

    // rotation: yaw about Y, then pitch about X
    public Quaternionf m_253121_() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
    }

    public float yaw() { return yaw; }

    public float pitch() { return pitch; }

    public float roll() { return roll; }

    /** The roll the ComputeCameraAngles listeners settled on. */
    public void setRoll(float roll) { this.roll = roll; }
}
