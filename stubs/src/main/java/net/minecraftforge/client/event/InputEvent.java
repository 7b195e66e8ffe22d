/* Stand-in for Forge's InputEvent, written from the mod's calls. */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the FORGE bus for keyboard input. */
public abstract class InputEvent extends Event {
    /** A key was pressed or released (after the key mappings took it). */
    public static class Key extends InputEvent {
        public final int key;
        public final int scanCode;
        public final int action;
        public final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }
    }
}
