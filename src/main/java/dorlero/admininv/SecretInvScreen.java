/*
 * Draws the client view of SecretInvMenu as a 176 by 222 panel stitched from two parts of the
 * vanilla six-row chest texture.
 */
package dorlero.admininv;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class SecretInvScreen extends AbstractContainerScreen<SecretInvMenu> {
    private static final ResourceLocation CHEST_GUI = new ResourceLocation("textures/gui/container/generic_54.png");

    public SecretInvScreen(SecretInvMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 222; // 6 rows + inventory + hotbar
        // Puts the inventory label 94 pixels above the bottom: 222 - 94 = 128.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShaderTexture(0, CHEST_GUI);
        // Centers the panel; on a 400-wide screen x = (400 - 176) / 2 = 112.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // draw the chest texture twice (top part with 6 rows, bottom part for player inv)
        gfx.m_280218_(CHEST_GUI, x, y, 0, 0, this.f_97726_, 6 * 18 + 17);
        // The first blit covers 125 pixels (6*18 + 17), the title strip and six slot rows; this
        // one takes 96 rows from texture v = 126 and draws them just below, at y + 125.
        gfx.m_280218_(CHEST_GUI, x, y + 6 * 18 + 17, 0, 126, this.f_97726_, 96);
    }

    @Override
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        // Draw titles
        gfx.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0x404040, false);
        gfx.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        // Later draws cover earlier ones, so the superclass pass runs between the two helper
        // calls.
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);
        this.m_280072_(gfx, mouseX, mouseY);
    }
}
