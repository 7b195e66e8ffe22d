/*
 * Lets an anvil restore part of the durability of damaged imbued gear, either consuming one
 * Crystal Shard or with an empty right slot paying experience levels only. Any other right-hand
 * item leaves the anvil's normal behaviour in place, and the output is a copy of the left item
 * with the Unbreakable flag cleared.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.util.NbtKeys;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ImbueAnvilRepairEvents {
    private ImbueAnvilRepairEvents() {}

    private static final double REPAIR_PERCENT =0.15;

    private static final int LEVEL_COST_SHARD = 20;
    private static final int LEVEL_COST_XP = 35;

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent e) {
        ItemStack left = e.getLeft();
        ItemStack right = e.getRight();
        if (left == null || left.isEmpty()) return;

        // Imbue check
        if (!NbtKeys.hasPermanentEffects(left)) return;

        // Must actually be damageable and damaged
        if (!left.isDamageableItem()) return;
        if (left.getMaxDamage() <= 0) return;

        // An undamaged item gets no repair output.
        if (left.getDamageValue() <= 0) return;

        // must be a Crystal Shard or an empty right slot (XP-only repair)
        boolean shardRepair = !right.isEmpty() && right.is(ModItems.CRYSTAL_SHARD.get());
        boolean xpOnlyRepair = right.isEmpty();

        if (!shardRepair && !xpOnlyRepair) return;

        int max = left.getMaxDamage();
        // Repairs 15% of max durability rounded up, at least 1: max 250 gives ceil(37.5) = 38.
        int repairAmount = Math.max(1, (int) Math.ceil(max * REPAIR_PERCENT));

        // Build output
        ItemStack out = left.copy();

        out.getOrCreateTag().remove("Unbreakable");

        // Clamped at 0, so damage 20 with a repair of 38 ends fully repaired.
        int newDamage = Math.max(0, out.getDamageValue() - repairAmount);
        out.setDamageValue(newDamage);

        // Output + level costs
        e.setOutput(out);

        // The shard repair costs 20 levels and consumes one shard; the empty-slot repair costs 35
        // levels and consumes no material.
        if (shardRepair) {
            e.setCost(LEVEL_COST_SHARD);
            e.setMaterialCost(1);
        } else {
            e.setCost(LEVEL_COST_XP);
            e.setMaterialCost(0);
        }
    }
}
