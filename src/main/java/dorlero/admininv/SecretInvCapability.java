/*
 * Attaches a 54-slot item store to every Player entity and keeps it across saves and player
 * clones. attachToPlayers gives each player a fresh Provider, which is at once the capability
 * provider, the NBT serializer and the ISecretInv that owns the ItemStackHandler. Other code
 * reaches the store only through getHandler, which throws when the capability is absent. On a
 * clone, the old player's contents go out to NBT and are read back into the new player's Provider.
 */
package dorlero.admininv;

import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SecretInvCapability {
    private SecretInvCapability() {}

    /** Per-player capability holding the hidden 54-slot inventory. */
    public static final Capability<ISecretInv> CAP =
            CapabilityManager.get(new CapabilityToken<>() {});

    public interface ISecretInv {
        ItemStackHandler getInv();
    }

    private static final class Provider implements ICapabilityProvider, INBTSerializable<CompoundTag>, ISecretInv {
        private final ItemStackHandler inv = new ItemStackHandler(54) {
            @Override protected void onContentsChanged(int slot) { super.onContentsChanged(slot); }
        };
        /**
         * The optional wraps the Provider itself, so the handler from getInv is the same object
         * that is saved and loaded.
         */
        private final LazyOptional<ISecretInv> lazy =
                LazyOptional.of(() -> this);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Any other capability yields an empty optional, and the side argument is ignored.
            return cap == CAP ? lazy.cast() : LazyOptional.empty();
        }

        @Override public CompoundTag serializeNBT() { return inv.serializeNBT(); }
        /**
         * A null tag is replaced by an empty one, which loads no items and leaves all 54 slots
         * empty.
         */
        @Override public void deserializeNBT(CompoundTag nbt) { inv.deserializeNBT(Objects.requireNonNullElseGet(nbt, CompoundTag::new)); }

        @Override public ItemStackHandler getInv() { return inv; }
    }

    /**
     * Names the attached Provider on the player; Forge rejects a second capability with the same
     * key on one object.
     */
    public static final ResourceLocation KEY = new ResourceLocation("dorlero", "secret_inv");

    public static IItemHandler getHandler(Player player) {
        // Returns the live ItemStackHandler field, so changes made through it land directly in the
        // player's saved store.
        return player.getCapability(CAP)
                .map(ISecretInv::getInv)
                .orElseThrow(() -> new IllegalStateException(
                        "Missing secret admin inventory for " + player.m_36316_().getName()));
    }

    @SubscribeEvent
    public static void attachToPlayers(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(KEY, new Provider());
        }
    }

    /**
     * The new player from a clone starts with a fresh, empty Provider, so the old contents are
     * copied across through an NBT round trip. The original has left its level, which invalidated
     * its capabilities, so they are revived for the copy and invalidated again after. If either
     * side lacks the capability, nothing is copied.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        Player oldP = event.getOriginal();
        Player newP = event.getEntity();
        oldP.reviveCaps();
        oldP.getCapability(CAP).ifPresent(oldCap ->
                newP.getCapability(CAP).ifPresent(newCap ->
                        newCap.getInv().deserializeNBT(oldCap.getInv().serializeNBT())));
        oldP.invalidateCaps();
    }
}
