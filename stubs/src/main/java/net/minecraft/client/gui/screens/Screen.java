/* Stand-in for Minecraft's Screen, written from the mod's calls. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A full-window screen with a title, laid out when opened. */
public abstract class Screen {
    // title
    protected final Component f_96539_;
    // minecraft
    protected Minecraft f_96541_;
    // width
    public int f_96543_;
    // height
    public int f_96544_;
    // font
    protected Font f_96547_ = new Font();

    protected Screen(Component title) { this.f_96539_ = title; }

    /** Opened in a window of this size. */
    public final void init(Minecraft mc, int width, int height) {
        f_96541_ = mc;
        f_96543_ = width;
        f_96544_ = height;
        init();
    }

    protected void init() {}

    // render
    public abstract void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick);

    // renderBackground: darkens the level behind the screen
    public void m_280273_(GuiGraphics gfx) { gfx.fillGradient(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010); }
}
