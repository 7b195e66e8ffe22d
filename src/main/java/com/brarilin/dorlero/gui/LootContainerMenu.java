/*
 * Container menu that shows a 54-slot loot container above the player's main inventory and hotbar.
 * On the server it wraps the SimpleContainer of a LootSession. On the client it builds an empty
 * 54-slot container, reads only the victim name from the buffer and leaves the victim id and
 * session null. When the server-side menu closes, its container goes to
 * LootSessionManager.finishOpen, and shift-clicks move stacks between the chest block and the
 * player block.
 */
package com.brarilin.dorlero.gui;

import com.brarilin.dorlero.loot.LootSessionManager;
import com.brarilin.dorlero.registry.ModMenus;
import com.brarilin.apyik.dorlero.loot.LootSession;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class LootContainerMenu extends AbstractContainerMenu {

    private static final int CHEST_SLOTS = 9 * 6; // 54 (double chest)

    private final SimpleContainer loot;
    private final String victimName;
    @Nullable
    private final UUID victimId;
    @Nullable
    private final LootSession session;

    /**
     * Client constructor.
     * buf carries the victim name.
     */
    public LootContainerMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        this(windowId, inv, new SimpleContainer(CHEST_SLOTS), buf.m_130277_(), null, null);
    }

    /**
     * Server constructor.
     */
    public LootContainerMenu(int windowId, Inventory inv, LootSession session) {
        this(windowId, inv, session.container(), session.victimName(), session.victimId(), session);
    }

    // Internal base ctor (shared)
    private LootContainerMenu(int windowId, Inventory inv, SimpleContainer loot, String victimName,
                              @Nullable UUID victimId, @Nullable LootSession session) {
        super(ModMenus.LOOT_MENU.get(), windowId);
        this.loot = loot;
        this.victimName = victimName;
        this.victimId = victimId;
        this.session = session;

        // --- Chest slots (6 rows x 9 cols) ---
        int x = 8;
        int y = 18;
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Slot index col + row * 9 walks the container row by row in 18-pixel cells; row
                // 2, col 3 is container index 21 at (62, 54).
                this.m_38897_(new Slot(loot, col + row * 9, x + col * 18, y + row * 18));
            }
        }

        // --- Player inventory slots (standard double chest layout offsets) ---
        int invX = 8;
        // 140 is the 18-pixel top offset plus 108 for six chest rows plus a 14-pixel gap.
        int invY = 18 + 6 * 18 + 14; // 140

        // Main inventory (3 rows)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Adding 9 skips player inventory indices 0..8, which the hotbar loop uses; row 0,
                // col 0 is inventory index 9.
                this.m_38897_(new Slot(inv, col + row * 9 + 9, invX + col * 18, invY + row * 18));
            }
        }

        // Hotbar
        int hotbarY = invY + 58; // 198
        // The hotbar slots are added last, so menu indices 81..89 map to inventory indices 0..8.
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inv, col, invX + col * 18, hotbarY));
        }
    }

    public String getVictimName() {
        return victimName;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Keep it open regardless of distance
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Closes on the client skip the session manager, and the client-built menu has no session
        // anyway.
        if (player.m_9236_().f_46443_) return;
        if (player instanceof ServerPlayer sp) {
            LootSessionManager.finishOpen(sp, this.loot);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stackInSlot = slot.m_7993_();
        ItemStack copy = stackInSlot.m_41777_();

        // indices:
        // 0..53 chest
        // 54..89 player main + hotbar
        if (index < CHEST_SLOTS) {
            // Chest stacks go into the player block (54..89), filling from the end, while player
            // stacks go into the chest range 0..53 from the start. An empty return means nothing
            // could be moved.
            if (!this.m_38903_(stackInSlot, CHEST_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            if (!this.m_38903_(stackInSlot, 0, CHEST_SLOTS, false)) {
                return ItemStack.f_41583_;
            }
        }

        // A fully moved stack leaves the slot emptied; a partial move only marks the slot as
        // changed.
        if (stackInSlot.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        slot.m_142406_(player, stackInSlot);
        // Returns the copy taken before the move, so the caller can compare it with what remains
        // in the slot.
        return copy;
    }
}
