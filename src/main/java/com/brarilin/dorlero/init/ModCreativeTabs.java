/*
 * Registers one creative tab, with the low vial as its icon. The tab lists four fixed items first,
 * then three preloaded vials (low, mid, high) for each registered mob effect, including the mod's
 * own. The effects are sorted by their full id string. Each vial carries the "cwe_vial" payload
 * that InfusionUtil.isLoadedVial and readVial expect, so with N effects the tab shows 3N + 4
 * stacks.
 */
package com.brarilin.dorlero.init;

import com.brarilin.dorlero.item.PotionVialItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    /**
     * The tab is registered under the "dorlero" namespace, so its id becomes
     * dorlero:vials_all_effects.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "dorlero");

    /**
     * Matches only minecraft:slowness; an effect named slowness in another namespace gets amp 0.
     */
    private static boolean isSlowness(ResourceLocation id) {
        return id != null && "minecraft".equals(id.m_135827_()) && "slowness".equals(id.m_135815_());
    }

    public static final RegistryObject<CreativeModeTab> VIALS_ALL_EFFECTS = TABS.register("vials_all_effects",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.dorlero.vials_all_effects"))
                    .m_257737_(() -> new ItemStack(ModItems.POTION_VIAL_LOW.get()))
                    .m_257501_((params, output) -> {


                        output.m_246342_(new ItemStack(ModItems.PRESET_SCROLL.get()));
                        output.m_246342_(new ItemStack(ModItems.ANCIENT_TOOL.get()));
                        output.m_246342_(new ItemStack(ModItems.CURSED_DISPERSAL_TALISMAN.get()));
                        output.m_246342_(new ItemStack(ModItems.CRYSTAL_SHARD.get()));


                        // The registry keys are copied into a list so they can be sorted.
                        List<ResourceLocation> keys = new ArrayList<>(ForgeRegistries.MOB_EFFECTS.getKeys());

                        // Sorting by the whole "namespace:path" string fixes the order, so
                        // namespace decides first, e.g. "dorlero:bleed" comes before
                        // "minecraft:absorption".
                        keys.sort(Comparator.comparing(ResourceLocation::toString));

                        for (ResourceLocation key : keys) {
                            MobEffect eff = ForgeRegistries.MOB_EFFECTS.getValue(key);
                            // A key with no registered value is skipped, so it adds no vials.
                            if (eff == null) continue;

                            // Slowness gets amp 1 and every other effect 0; readVial ignores this
                            // value and applies the tier amplifier instead.
                            int amp = isSlowness(key) ? 1 : 0;

                            { // LOW — 7s
                                ItemStack vial = new ItemStack(ModItems.POTION_VIAL_LOW.get());
                                CompoundTag payload = new CompoundTag();
                                payload.m_128359_("id", key.toString());
                                payload.m_128405_("amp", amp);     // cosmetic only; fixedAmp() governs final amp
                                // readVial uses this value unchanged as the effect duration.
                                payload.m_128405_("dur", PotionVialItem.LOW_T);     // 7s
                                // The literal must equal InfusionUtil.VIAL_KEY; if they differ,
                                // these vials fail isLoadedVial and count as empty.
                                vial.m_41784_().m_128365_("cwe_vial", payload);
                                output.m_246342_(vial);
                            }

                            { // MID — 20s
                                ItemStack vial = new ItemStack(ModItems.POTION_VIAL_MID.get());
                                CompoundTag payload = new CompoundTag();
                                payload.m_128359_("id", key.toString());
                                payload.m_128405_("amp", amp);
                                // Same payload shape as the low tier; only the item and the
                                // duration constant differ.
                                payload.m_128405_("dur", PotionVialItem.MID_T);     // 20s
                                vial.m_41784_().m_128365_("cwe_vial", payload);
                                output.m_246342_(vial);
                            }

                            { // HIGH — 60s
                                ItemStack vial = new ItemStack(ModItems.POTION_VIAL_HIGH.get());
                                CompoundTag payload = new CompoundTag();
                                payload.m_128359_("id", key.toString());
                                payload.m_128405_("amp", amp);
                                // The high tier uses HIGH_T, the longest of the three durations.
                                payload.m_128405_("dur", PotionVialItem.HIGH_T);    // 60s
                                vial.m_41784_().m_128365_("cwe_vial", payload);
                                output.m_246342_(vial);
                            }
                        }
                    })
                    .m_257652_());
}
