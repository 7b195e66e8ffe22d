/*
 * Adds a duration bonus to a configured potion vial crafted on the server when the crafter has the
 * vial-mixer tag or any crafting input is already a mixer-stamped vial. The bonus only applies
 * when the stored duration is exactly one of the low, mid or high base values, and the output is
 * stamped afterwards so it cannot take the bonus a second time.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VialMixerCraftEvents {
    private VialMixerCraftEvents() {}

    /**
     * Entity tag that marks a player as a vial mixer.
     */
    public static final String TAG_VIAL_MIXER = "title_vial_mixer";

    private static boolean isAnyVial(ItemStack s) {
        if (s == null || s.isEmpty()) return false;
        return s.is(ModItems.POTION_VIAL_LOW.get())
                || s.is(ModItems.POTION_VIAL_MID.get())
                || s.is(ModItems.POTION_VIAL_HIGH.get());
    }

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent e) {
        Player player = e.getEntity();
        if (player == null || player.level().isClientSide) return;

        // Standard Crafting
        ItemStack out = e.getCrafting();
        if (out.isEmpty() || !isAnyVial(out)) return;

        if (!PotionVialItem.isConfigured(out)) return;
        // An already stamped vial has had its bonus, so it is left alone.
        if (PotionVialItem.isMixerStamped(out)) return;

        // Crafted by Vial mixer title OR inputs a Vial pre-stamped
        boolean crafterIsMixer = player.getTags().contains(TAG_VIAL_MIXER);

        boolean inputWasMixed = false;
        Container inv = e.getInventory();
        if (inv != null) {
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack in = inv.getItem(i);
                // One stamped vial among the inputs is enough to pass the bonus on.
                if (isAnyVial(in) && PotionVialItem.isMixerStamped(in)) {
                    inputWasMixed = true;
                    break;
                }
            }
        }

        if (!crafterIsMixer && !inputWasMixed) return;

        CompoundTag tag = out.getOrCreateTag();
        // Type 10 is the NBT compound tag, so a missing or wrongly typed "cwe_vial" entry stops
        // here.
        if (!tag.contains("cwe_vial", 10)) return;

        CompoundTag vial = tag.getCompound("cwe_vial");

        // A missing duration reads 0 and becomes 1, which matches no base tier.
        int dur = Math.max(1, vial.getInt("dur"));

        int bonus = PotionVialItem.MIX_BONUS_T;

        // Only an exact base duration is raised; any other value is kept, yet the vial is still
        // stamped below.
        if (dur == PotionVialItem.LOW_T) vial.putInt("dur", PotionVialItem.LOW_T + bonus);
        else if (dur == PotionVialItem.MID_T) vial.putInt("dur", PotionVialItem.MID_T + bonus);
        else if (dur == PotionVialItem.HIGH_T) vial.putInt("dur", PotionVialItem.HIGH_T + bonus);

        tag.put("cwe_vial", vial);
        PotionVialItem.setMixerStamped(out, true);
    }
}
