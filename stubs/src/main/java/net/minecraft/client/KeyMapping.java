/* Stand-in for Minecraft's KeyMapping, written from the mod's calls. */
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/** A named action bound to a key: held state and the presses not yet consumed. */
public class KeyMapping {
    /** Every mapping made, by name. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        ALL.put(name, this);
    }

    public String getName() { return name; }

    // isDown
    public boolean m_90857_() { return down; }

    // consumeClick: takes one counted press
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host: presses the key bound to the named mapping (or a key: Q, 7, SPACE, SHIFT). */
    public static boolean press(String name) { return key(name, true); }

    /** Host: lets go of that key. */
    public static boolean release(String name) { return key(name, false); }

    /**
     * As the keyboard does: every mapping on the key goes down (counting a click) or up, unless a
     * screen takes the press; then InputEvent.Key is posted.
     */
    private static boolean key(String name, boolean press) {
        int code = codeOf(name);
        if (code < 0) return false;
        if (!press || Minecraft.getInstance().screen() == null) {
            for (KeyMapping k : ALL.values()) {
                if (k.key != code) continue;
                k.down = press;
                if (press) k.clickCount++;
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(code, 0, press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0));
        return true;
    }

    /** A mapping's name, a letter or digit (GLFW codes them as ASCII), SPACE or LEFT_SHIFT. */
    private static int codeOf(String name) {
        Minecraft.getInstance(); // the game's own mappings exist once the client does
        for (KeyMapping k : ALL.values()) if (k.name.equalsIgnoreCase(name)) return k.key;
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) return Character.toUpperCase(name.charAt(0));
        return switch (name.toUpperCase()) {
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "LEFT_SHIFT", "SHIFT" -> GLFW.GLFW_KEY_LEFT_SHIFT;
            default -> -1;
        };
    }
}
