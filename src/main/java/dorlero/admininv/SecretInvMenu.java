/*
 * A 90-slot container menu that pairs a 54-slot item store with the viewer's own inventory. On the
 * server it wraps the target's real handler; on the client, a fresh empty handler whose contents
 * arrive through the menu's slot sync. Both constructors end in layoutSlots, so slot numbering
 * matches on both sides: 0–53 the store, 54–80 the main inventory, 81–89 the hotbar. The canEdit
 * flag gates clicks on the store slots and shift-moves into them.
 */
package dorlero.admininv;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class SecretInvMenu extends AbstractContainerMenu {
    /**
     * The client handler and quick-move bounds rely on this, and the 6 by 9 grid in layoutSlots
     * must add up to it.
     */
    private static final int SECRET_SIZE = 54;
    private final Inventory playerInv;
    private final IItemHandler secret;
    private final boolean canEdit;
    private final UUID targetUuid;
    private final int targetEntityId;

    /** Server-side constructor backed by the target's real inventory. */
    public SecretInvMenu(int id, Inventory playerInv, IItemHandler secretHandler,
                         boolean canEdit, UUID targetUuid, int targetEntityId) {
        super(ModMenus.SECRET_INV.get(), id);
        this.playerInv = playerInv;
        this.secret = secretHandler;
        this.canEdit = canEdit;
        this.targetUuid = targetUuid;
        this.targetEntityId = targetEntityId;
        layoutSlots();
    }

    /** Client-side constructor (created by the network). */
    public SecretInvMenu(int id, Inventory playerInv, FriendlyByteBuf buf) {
        super(ModMenus.SECRET_INV.get(), id);
        // Reads back in the order SecretInvCommands.open wrote: flag, UUID, entity id.
        boolean canEdit = buf.readBoolean();
        UUID targetUuid = buf.m_130259_();
        int targetEntityId = buf.m_130242_();

        this.playerInv = playerInv;
        this.secret = new ItemStackHandler(SECRET_SIZE);
        this.canEdit = canEdit;
        this.targetUuid = targetUuid;
        this.targetEntityId = targetEntityId;
        layoutSlots();
    }

    private void layoutSlots() {
        int xStart = 8;
        int yStart = 18;

        int slotIdx = 0;
        // Slots are numbered row by row: row 2, col 3 is index 21 at x = 8 + 3*18 = 62, y = 18 +
        // 2*18 = 54.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                int x = xStart + col * 18;
                int y = yStart + row * 18;
                // Both overrides return false while canEdit is false and otherwise defer to the
                // default slot checks.
                this.m_38897_(new SlotItemHandler(secret, slotIdx++, x, y) {
                    @Override public boolean m_5857_(ItemStack stack) {
                        return SecretInvMenu.this.canEdit && super.m_5857_(stack);
                    }
                    @Override public boolean m_8010_(Player player) {
                        return SecretInvMenu.this.canEdit && super.m_8010_(player);
                    }
                });
            }
        }

        int invY = 140;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9..35 hold the main grid, so row 0, col 0 is index 9;
                // these become menu slots 54..80.
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, xStart + col * 18, invY + row * 18));
            }
        }
        // The hotbar, indices 0..8, sits at y = 198 and becomes menu slots 81..89.
        int hotbarY = invY + 58;
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInv, col, xStart + col * 18, hotbarY));
        }
    }

    @Override public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack original = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stackInSlot = slot.m_7993_();
            // The copy is taken before the move, so the caller gets what the slot held.
            original = stackInSlot.m_41777_();

            // Stacks from hidden slots go to the player slots (54 to end); stacks from player
            // slots go to 0..53, only when editing is allowed, since topping up a matching stack
            // skips the slots' placement check. If nothing moved, empty is returned.
            if (index < SECRET_SIZE) {
                if (!this.m_38903_(stackInSlot, SECRET_SIZE, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                if (!canEdit || !this.m_38903_(stackInSlot, 0, SECRET_SIZE, false)) return ItemStack.f_41583_;
            }

            // The source slot is set to empty if its stack was used up, otherwise marked changed.
            if (stackInSlot.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return original;
    }
}
