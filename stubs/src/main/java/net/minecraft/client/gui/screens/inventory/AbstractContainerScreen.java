/* Stand-in for Minecraft's AbstractContainerScreen, written from the mod's calls. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A screen over a menu: background, the slots' items, the labels, and a tooltip for the hovered slot. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    // imageWidth
    protected int f_97726_ = 176;
    // imageHeight
    protected int f_97727_ = 166;
    // titleLabelX
    protected int f_97728_ = 8;
    // titleLabelY
    protected int f_97729_ = 6;
    // inventoryLabelX
    protected int f_97730_ = 8;
    // inventoryLabelY
    protected int f_97731_ = f_97727_ - 94;
    // playerInventoryTitle
    protected final Component f_169604_;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
    }

    @Override
    public T getMenu() { return menu; }

    @Override
    protected void init() {
        leftPos = (f_96543_ - f_97726_) / 2;
        topPos = (f_96544_ - f_97727_) / 2;
    }

    // renderBg
    protected abstract void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY);

    // renderLabels: the title and the inventory label, relative to the panel
    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        gfx.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    // render: background, then the slots' items and the labels in panel coordinates
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_7286_(gfx, partialTick, mouseX, mouseY);
        gfx.pose().m_85836_();
        gfx.pose().m_85837_(leftPos, topPos, 0);
        for (Slot slot : menu.f_38839_) gfx.renderItem(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
        m_280003_(gfx, mouseX - leftPos, mouseY - topPos);
        gfx.pose().m_85849_();
    }

    // renderTooltip: the name of the item in the slot under the mouse
    protected void m_280072_(GuiGraphics gfx, int mouseX, int mouseY) {
        for (Slot slot : menu.f_38839_) {
            int x = mouseX - leftPos - slot.f_40220_;
            int y = mouseY - topPos - slot.f_40221_;
            ItemStack stack = slot.m_7993_();
            if (x >= 0 && x < 16 && y >= 0 && y < 16 && !stack.m_41619_()) gfx.renderTooltip(f_96547_, stack.m_41786_(), mouseX, mouseY);
        }
    }
}
