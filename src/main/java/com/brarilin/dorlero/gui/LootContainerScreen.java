/*
 * Client screen for LootContainerMenu that titles itself with the menu's victim name, ignoring the
 * title passed in, and draws the standard 176x222 double-chest texture in two pieces.
 */
package com.brarilin.dorlero.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class LootContainerScreen extends AbstractContainerScreen<LootContainerMenu>
        implements MenuAccess<LootContainerMenu> {

    // Vanilla double chest texture: 176x222
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/generic_54.png");

    public LootContainerScreen(LootContainerMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, Component.m_237113_("Loot " + menu.getVictimName()));
        this.f_97726_ = 176;
        this.f_97727_ = 222;
        // With a height of 222, this places the label at y 128.
        this.f_97731_ = this.f_97727_ - 94; // same as vanilla double chest screens
    }

    @Override
    protected void m_7286_(GuiGraphics gg, float partial, int mouseX, int mouseY) {
        // Centres the panel; a 400x300 screen gives x 112 and y 39.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // top portion (chest)
        gg.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, 6 * 18 + 17);
        // bottom portion (player inv)
        gg.m_280218_(TEXTURE, x, y + 6 * 18 + 17, 0, 126, this.f_97726_, 96);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partial) {
        this.m_280273_(gg);
        super.m_88315_(gg, mouseX, mouseY, partial);
        this.m_280072_(gg, mouseX, mouseY);
    }
}
