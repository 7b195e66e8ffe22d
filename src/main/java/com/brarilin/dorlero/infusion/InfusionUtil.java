/*
 * Reads and writes the item tag data that links infusion vials, vanilla potions and weapons. A
 * loaded vial holds one effect record under VIAL_KEY, and readVial turns it into an effect
 * instance whose amplifier comes from PotionVialItem.fixedAmp. writeCharge stores a list of effect
 * records on a weapon under CHARGE_KEY, and readChargeEffects rebuilds instances from that list,
 * skipping ids that no longer resolve. The apply mode is a separate string tag on the weapon, read
 * by getApplyMode and flipped by toggleApplyMode. The vanilla helpers read base and custom potion
 * effects and tell splash items from lingering ones.
 */
package com.brarilin.dorlero.infusion;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;

public final class InfusionUtil {
    private InfusionUtil() {}

    /**
     * Holds a compound with an "effects" list of {id, amp, dur} records and a "source" string.
     */
    public static final String CHARGE_KEY = "cwe_overflow_charge";
    public static final String DILUTED_FLAG = "cwe_diluted";
    /**
     * Holds a compound with "id", "amp" and "dur"; ModCreativeTabs writes the same key as a
     * literal, so both must change together.
     */
    public static final String VIAL_KEY = "cwe_vial";

    public static boolean hasCharge(ItemStack weapon) {
        // Tag type 10 is an NBT compound, so a charge key that holds any other type counts as no
        // charge.
        return weapon.m_41782_() && weapon.m_41783_().m_128425_(CHARGE_KEY, 10);
    }

    public static void clearCharge(ItemStack weapon) {
        // Removes only the charge; the apply mode tag stays on the weapon.
        if (weapon.m_41782_()) weapon.m_41783_().m_128473_(CHARGE_KEY);
    }

    /** Vanilla + custom effects for ANY potion/splash/lingering potion. */
    public static List<MobEffectInstance> readAllPotionEffects(ItemStack potion) {
        List<MobEffectInstance> out = new ArrayList<>();
        // Base potion effects come first, then custom ones; an effect present in both is kept as
        // two entries, not merged.
        Potion base = PotionUtils.m_43579_(potion);
        out.addAll(base.m_43488_());
        out.addAll(PotionUtils.m_43571_(potion));
        return out;
    }

    /** Infusion only from loaded vials. */
    public static boolean canInfuseFromPotion(ItemStack stack) {
        // Delegates to isLoadedVial, so plain, splash and lingering potions all return false here.
        return isLoadedVial(stack);
    }

    /** Read vanilla custom effects from a phial. */
    public static List<MobEffectInstance> readPhialEffects(ItemStack phial) {
        // Only custom effects are copied; the phial's base potion is ignored.
        return new ArrayList<>(PotionUtils.m_43571_(phial));
    }

    /** Store overflow on the weapon as fixed-tier records: {id=<effect id>, amp, dur=ticks}. */
    public static void writeCharge(ItemStack weapon, List<MobEffectInstance> effects, String source) {
        ListTag list = new ListTag();
        for (MobEffectInstance inst : effects) {
            // Effects with no registry id are skipped rather than stored.
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(inst.m_19544_());
            if (id == null) continue;
            // The amplifier comes from the effect's tier and not from inst; it is clamped at 0,
            // and duration is clamped to at least 1 tick, so a duration of 0 is stored as 1.
            int amp = PotionVialItem.fixedAmp(id);
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", id.toString());
            e.m_128405_("amp", Math.max(0, amp));
            e.m_128405_("dur", Math.max(1, inst.m_19557_()));
            list.add(e);
        }
        // When every effect was skipped or the input was empty, any existing charge is left as it
        // is rather than replaced by an empty one.
        if (list.isEmpty()) return;
        CompoundTag charge = new CompoundTag();
        charge.m_128365_("effects", list);
        charge.m_128359_("source", source == null ? "phial" : source);
        // Replaces any previous charge as a whole; the records are not merged with it.
        weapon.m_41784_().m_128365_(CHARGE_KEY, charge);
    }

    /** Rebuild the stored fixed-tier effect instances from the weapon. */
    public static List<MobEffectInstance> readChargeEffects(ItemStack weapon) {
        List<MobEffectInstance> out = new ArrayList<>();
        if (!hasCharge(weapon)) return out;
        CompoundTag charge = weapon.m_41783_().m_128469_(CHARGE_KEY);
        // Tag type 9 is a list; a charge without an effects list yields no effects.
        if (!charge.m_128425_("effects", 9)) return out;

        ListTag list = charge.m_128437_("effects", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);

            // A record whose id fails to parse or is no longer registered is skipped, so a renamed
            // effect drops out of old charges.
            ResourceLocation id = ResourceLocation.m_135820_(e.m_128461_("id"));
            MobEffect eff = (id == null) ? null : BuiltInRegistries.f_256974_.m_7745_(id);
            if (eff == null) continue;

            // The stored amp is reused as written and not recomputed from fixedAmp.
            int amp = Math.max(0, e.m_128451_("amp"));
            int dur = Math.max(1, e.m_128451_("dur"));
            out.add(new MobEffectInstance(eff, dur, amp));
        }
        return out;
    }


    /** Readable potion name. */
    public static String potionName(ItemStack potionOrPhial) {
        // A tier vial keeps its effect under VIAL_KEY rather than as a vanilla Potion.
        if (isLoadedVial(potionOrPhial)) return ResourceLocation.m_135820_(potionOrPhial.m_41783_().m_128469_(VIAL_KEY).m_128461_("id")).m_135815_().replace('_', ' ');
        // For a non-vial, the name is the potion's registry path with underscores as spaces, e.g.
        // "long_swiftness" gives "long swiftness"; "potion" is the fallback when there is no key.
        Potion pot = PotionUtils.m_43579_(potionOrPhial);
        ResourceLocation key = BuiltInRegistries.f_256980_.m_7981_(pot);
        return key != null ? key.m_135815_().replace('_', ' ') : "potion";
    }

    // --- apply mode helpers (tag: "cwe_overflow_apply" -> "target"|"self") ---
    public static String getApplyMode(ItemStack weapon) {
        // Tag type 8 is a string; a missing tag or a tag of another type means "target".
        if (!weapon.m_41782_() || !weapon.m_41783_().m_128425_("cwe_overflow_apply", 8)) {
            return "target"; // default
        }
        String v = weapon.m_41783_().m_128461_("cwe_overflow_apply");
        // Matching ignores case, and any value other than "self" reads as "target".
        return "self".equalsIgnoreCase(v) ? "self" : "target";
    }

    public static boolean isLoadedVial(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Only the three vial tier items qualify, matched by identity with the registered objects.
        if (!(stack.m_41720_() == ModItems.POTION_VIAL_LOW.get()
                || stack.m_41720_() == ModItems.POTION_VIAL_MID.get()
                || stack.m_41720_() == ModItems.POTION_VIAL_HIGH.get())) return false;
        if (!stack.m_41782_() || !stack.m_41783_().m_128425_(VIAL_KEY, 10)) return false;
        CompoundTag v = stack.m_41783_().m_128469_(VIAL_KEY);
        String idStr = v.m_128461_("id");
        // Because dur is clamped to at least 1, the dur > 0 test always passes, and loading
        // depends only on the id resolving to a registered effect.
        int dur = Math.max(1, v.m_128451_("dur"));
        MobEffect eff = BuiltInRegistries.f_256974_.m_7745_(ResourceLocation.m_135820_(idStr));
        return eff != null && dur > 0;
    }

    public static List<MobEffectInstance> readVial(ItemStack vial) {
        List<MobEffectInstance> out = new ArrayList<>();
        if (!isLoadedVial(vial)) return out;
        CompoundTag v = vial.m_41783_().m_128469_(VIAL_KEY);
        ResourceLocation id = ResourceLocation.m_135820_(v.m_128461_("id"));
        MobEffect eff = BuiltInRegistries.f_256974_.m_7745_(id);
        if (eff == null) return out;
        // The amp stored in the payload is not read here; the tier decides the amplifier.
        int amp = PotionVialItem.fixedAmp(id);       // fixed-tier amp
        int dur = Math.max(1, v.m_128451_("dur"));   // absolute duration stored on the vial
        out.add(new MobEffectInstance(eff, dur, amp));
        return out;
    }

    /** Toggle between "target" and "self"; returns the new mode. */
    public static String toggleApplyMode(ItemStack weapon) {
        String cur = getApplyMode(weapon);
        // getApplyMode only ever returns "target" or "self", so this always swaps between the two.
        String next = "self".equalsIgnoreCase(cur) ? "target" : "self";
        // Writes the lowercase form, so a stored "SELF" becomes "target" on the next toggle.
        weapon.m_41784_().m_128359_("cwe_overflow_apply", next);
        return next;
    }

    /** Detect splash potions. */
    public static boolean isSplash(ItemStack potion) {
        // Uses instanceof, so subclasses of the splash item count too.
        return potion.m_41720_() instanceof SplashPotionItem;
    }

    /** Detect lingering potions. */
    public static boolean isLingering(ItemStack potion) {
        // Uses instanceof, so subclasses of the lingering item count too.
        return potion.m_41720_() instanceof LingeringPotionItem;
    }
}
