/* Stand-in for Minecraft's Options, written from the mod's calls. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** The client's settings: key mappings, camera view, hidden HUD. */
public class Options {
    // keyJump
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    // keyShift
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, "key.categories.misc");
    // hideGui (F1)
    public boolean f_92063_;
    /** The mappings shown in the controls screen: the game's and those registered by mods. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(f_92089_, f_92090_, keyTogglePerspective));
    private CameraType cameraType = CameraType.FIRST_PERSON;

    // getCameraType
    public CameraType m_92176_() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }
}
