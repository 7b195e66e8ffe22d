/* Stand-in for Minecraft's Axis, written from the mod's calls. */
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: gives the quaternion turning by an angle about it. */
@FunctionalInterface
public interface Axis {
    // YP: about +Y (yaw)
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    // ZP: about +Z (roll)
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);
    Axis ZP = f_252403_;

    Quaternionf rotation(float radians);

    // rotationDegrees
    default Quaternionf m_252977_(float degrees) { return rotation((float) Math.toRadians(degrees)); }

    default Quaternionf rotationDegrees(float degrees) { return m_252977_(degrees); }
}
