/* Stand-in for Minecraft's BossEvent, written from the mod's calls. */
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** A boss bar: name, colour, style and progress (0..1). */
public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    protected Component name;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected float progress = 1f;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    // setProgress
    public void m_142711_(float p) { progress = p; }
}
