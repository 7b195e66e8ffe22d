/* Stand-in for Forge's ViewportEvent, written from the mod's calls. */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the FORGE bus while the camera view is set up for a frame. */
public abstract class ViewportEvent extends Event {
    /** The camera's angles; listeners may change the roll. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float roll;

        public ComputeCameraAngles(float roll) { this.roll = roll; }

        public float getRoll() { return roll; }

        public void setRoll(float roll) { this.roll = roll; }
    }
}
