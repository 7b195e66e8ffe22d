/* Stand-in for Minecraft's GuiGraphics, written from the mod's calls. */
package net.minecraft.client.gui;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Draws on the screen; every draw is recorded (in screen pixels, after the pose) with Minecraft.record. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    private String at(int x, int y) {
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
        return Math.round(p.x) + " " + Math.round(p.y);
    }

    // fill
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Minecraft.record(String.format("fill %s to %s #%08X", at(x1, y1), at(x2, y2), argb));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        Minecraft.record(String.format("gradient %s to %s #%08X #%08X", at(x1, y1), at(x2, y2), top, bottom));
    }

    // blit: a width x height part of the texture from (u, v)
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        Minecraft.record(String.format("blit %s at %s uv %d %d size %d %d", texture, at(x, y), u, v, width, height));
    }

    // drawString: returns the x after the text
    public int m_280614_(Font font, Component text, int x, int y, int rgb, boolean shadow) {
        String s = text.getString();
        Minecraft.record(String.format("text \"%s\" at %s #%06X%s", s, at(x, y), rgb & 0xFFFFFF, shadow ? " shadow" : ""));
        return x + font.width(s);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        Minecraft.record(String.format("item %s x%d at %s", ForgeRegistries.ITEMS.getKey(stack.m_41720_()), stack.m_41613_(), at(x, y)));
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        Minecraft.record(String.format("tooltip \"%s\" at %s", text.getString(), at(x + 12, y - 12)));
    }
}
