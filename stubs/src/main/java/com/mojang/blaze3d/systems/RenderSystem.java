/* Stand-in for Minecraft's RenderSystem, written from the mod's calls. */
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** Render state: the textures bound to the shader's slots. */
public class RenderSystem {
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];

    public static void setShaderTexture(int slot, ResourceLocation texture) { SHADER_TEXTURES[slot] = texture; }
}
