package brewing;

import com.brarilin.dorlero.DorleRo;
import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.event.brewing.PotionBrewEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Brewing rules:
 *  INGREDIENT slot = High Vial
 *  BOTTLE slots = potion (+ optional empty glass bottle)
 *
 *  1) High Vial + Potion => infuse High Vial (dur 60s, amp fixed per effect; +10s if mixed)
 *  2) High Vial + EMPTY Glass Bottle + Potion => "Diluted Potion":
 *     - Potion is diluted by 50% duration (amp unchanged)
 *     - Empty bottle becomes a copy (same item as input potion) carrying the diluted potion.
 *     - NO vial is generated.
 *
 * Notes:
 *  - We preserve the exact potion item type (Potion / Splash / Lingering)
 *    using PotionUtils (which reads vanilla potion NBT correctly).
 *  - Ignores other ingredients.
 */
@Mod.EventBusSubscriber(modid = DorleRo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BrewingEvents {

    private BrewingEvents() {}

    // NBT flags to prevent further vial pipeline
    public static final String DILUTED_FLAG = "cwe_diluted";           // on the potion when used as big diluted potion

    /**
     * Runs before vanilla brewing. Cancelling it keeps vanilla from converting the bottle slots,
     * so the stacks set here are the whole result.
     */
    @SubscribeEvent
    public static void onBrew(PotionBrewEvent.Pre e) {
        // Slot 3 is the ingredient slot; slots 0 to 2 hold bottles.
        final ItemStack ingredient = e.getItem(3);
        if (ingredient.m_41619_() || !ingredient.m_150930_(ModItems.POTION_VIAL_HIGH.get())) return;  // High Vial is the only ingredient we allow.

        // Detect 'mixed' extract flag on the vial (optional; adds +10s if present).
        boolean mixedIngredient = PotionVialItem.isMixed(ingredient);

        int potionSlot = -1;
        int bottleSlot = -1;
        ItemStack potionStack = ItemStack.f_41583_;

        // Do not touch any "other items" here; we only allow the above flows.
        int otherStuff = 0;

        // A second potion or a second empty bottle returns early and leaves the brew to vanilla
        // unchanged.
        for (int i = 0; i < 3; i++) {
            ItemStack s = e.getItem(i);
            if (s.m_41619_()) continue;

            if (isAnyPotion(s)) {
                if (isDiluted(s)) return; // a diluted potion takes no further vial processing
                if (potionSlot != -1) return; // more than one potion would complicate; ignore
                potionSlot = i; potionStack = s;
            } else if (s.m_41720_() == Items.f_42590_) {
                if (bottleSlot != -1) return;
                bottleSlot = i;
            } else {
                // Ignore touching other items; other mods can handle
                otherStuff++;
            }
        }

        // A potion is required. An empty bottle alone, or any other item in a bottle slot, leaves
        // the brew untouched.
        if (potionSlot == -1 || otherStuff > 0) return; // only allow potion + (empty bottle or High vial)

        // Read vanilla payload safely via PotionUtils API
        if (bottleSlot != -1) {
            // Potion + EMPTY BOTTLE => Diluted potion into a bottle; no vial
            List<MobEffectInstance> src = readAllPotionEffects(potionStack);
            // Potions with no effects produce nothing here and are left to vanilla.
            if (src.isEmpty()) return;

            // Dilute durations by 50% (min 1 tick)
            List<MobEffectInstance> diluted = new ArrayList<>();
            for (MobEffectInstance inst : src) {
                // Integer halving: 3600 ticks becomes 1800, and a 1-tick effect stays at 1 instead
                // of dropping to 0.
                int half = Math.max(1, inst.m_19557_() / 2);
                diluted.add(new MobEffectInstance(inst.m_19544_(), half, inst.m_19564_()));
            }

            // Result A: potion slot becomes "diluted potion bottle"
            ItemStack outA = makeDilutedCopyLike(potionStack, diluted);
            // Result B: empty bottle becomes another copy (so your ingredients both "move forward")
            ItemStack outB = makeDilutedCopyLike(potionStack, diluted);

            // Each output is its own new stack, so later changes to one never show up in the
            // other.
            e.setItem(potionSlot, outA);
            e.setItem(bottleSlot, outB);
            // One High Vial is used per brew in either flow, and the shrunk stack is written back
            // to slot 3.
            ingredient.m_41774_(1); e.setItem(3, ingredient);
            e.setCanceled(true);
            return;
        }

        // Otherwise it's Potion + (High Vial) => infuse High vial
        List<MobEffectInstance> src = readAllPotionEffects(potionStack);
        if (src.isEmpty()) return;

        // src is never empty here, which the effects.get(0) fallback inside relies on.
        ItemStack loaded = makeLoadedHighVial(src, mixedIngredient);
        e.setItem(potionSlot, loaded);
        ingredient.m_41774_(1); e.setItem(3, ingredient);
        e.setCanceled(true);
    }

    // ---------- helpers ----------

    /** Whether the stack carries DILUTED_FLAG, which bars it from further vial processing. */
    static boolean isDiluted(ItemStack s) {
        return s.m_41782_() && s.m_41783_().m_128471_(DILUTED_FLAG);
    }

    private static boolean isAnyPotion(ItemStack s) {
        return s.m_41720_() instanceof PotionItem || s.m_41720_() instanceof SplashPotionItem || s.m_41720_() instanceof LingeringPotionItem;
    }

    /**
     * Base potion effects come first, then the stack's custom effects. An empty list means there
     * is nothing to infuse or dilute.
     */
    private static List<MobEffectInstance> readAllPotionEffects(ItemStack potionStack) {
        List<MobEffectInstance> result = new ArrayList<>();

        // Get the base potion's effects
        Potion base = PotionUtils.m_43579_(potionStack);
        result.addAll(base.m_43488_());

        // Plus any CustomPotionEffects on the stack
        result.addAll(PotionUtils.m_43571_(potionStack));

        return result;
    }

    /**
     * Creates a diluted output that looks/behaves like the input potion:
     * - same Item (Potion / Splash / Lingering)
     * - contains diluted CustomPotionEffects
     * - flagged as diluted: cwe_diluted=true
     */
    private static ItemStack makeDilutedCopyLike(ItemStack inputBottle, List<MobEffectInstance> effects) {
        // A fresh stack carries none of the input's tags, so no base potion id is copied and only
        // the custom effects below apply.
        ItemStack out = new ItemStack(inputBottle.m_41720_()); // Potion / Splash / Lingering, same as input

        // vanilla/modded read CustomPotionEffects here for display/buff logic
        ListTag list = new ListTag();
        for (MobEffectInstance inst : effects) list.add(inst.m_19555_(new CompoundTag()));
        out.m_41784_().m_128365_("CustomPotionEffects", list);

        // mark as diluted so other pipelines don't mis-read as non-diluted
        out.m_41784_().m_128379_(DILUTED_FLAG, true);

        // set the potion color from the diluted effects
        int color = PotionUtils.m_43564_(effects);
        out.m_41784_().m_128405_("CustomPotionColor", color);

        return out;
    }

    /** Builds a loaded High Vial from a list of MobEffectInstances (keeps strongest effect). */
    private static ItemStack makeLoadedHighVial(List<MobEffectInstance> effects, boolean mixed) {
        // Pick the "strongest" effect (highest amplifier, then longest duration) as the single vial payload
        MobEffectInstance primary = effects.stream()
                .max(Comparator.comparingInt(MobEffectInstance::m_19564_)
                        .thenComparingInt(MobEffectInstance::m_19557_))
                .orElse(effects.get(0));

        // A null registry id yields an empty stack and no vial.
        ResourceLocation effId = BuiltInRegistries.f_256974_.m_7981_(primary.m_19544_());
        if (effId == null) return ItemStack.f_41583_;

        // Clamped to 0 below, so a negative amp is never stored.
        int amp = PotionVialItem.fixedAmp(effId); // fixed strength by effect category
        // 1200 ticks is 60s. A mixed vial adds 200 ticks, giving 1400 ticks (70s).
        int dur = PotionVialItem.HIGH_T + (mixed ? PotionVialItem.MIX_BONUS_T : 0);     // 60s + 10s if mixed

        ItemStack out = new ItemStack(ModItems.POTION_VIAL_HIGH.get());
        CompoundTag payload = new CompoundTag();
        payload.m_128359_("id", effId.toString());
        payload.m_128405_("amp", Math.max(0, amp));
        payload.m_128405_("dur", Math.max(1, dur));
        out.m_41784_().m_128365_("cwe_vial", payload);
        out.m_41784_().m_128379_("splash", false); // vial mode for this recipe
        if (mixed) out.m_41784_().m_128379_("cwe_vial_mixed", true);

        int color = PotionUtils.m_43564_(effects);
        out.m_41784_().m_128405_("CustomPotionColor", color);
        return out;
    }
}
