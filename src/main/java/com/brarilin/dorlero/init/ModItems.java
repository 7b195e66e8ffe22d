/*
 * Declares the mod's items: two stackable materials, three potion vial tiers, two tools, a scroll,
 * a gravestone block item and a release talisman. The vial tiers differ in their constructor
 * argument (7, 20 or 60), and the high tier is also uncommon; each tier stacks to 16.
 * InfusionUtil.isLoadedVial and ModCreativeTabs compare against these three vial objects, so a new
 * tier must be added there as well.
 */
package com.brarilin.dorlero.init;

import com.brarilin.dorlero.capture.PrisonReleaseItem;
import com.brarilin.dorlero.item.CaptureTetherItem;
import com.brarilin.dorlero.item.PotionVialItem;
import com.brarilin.dorlero.item.PresetScrollItem;
import com.brarilin.dorlero.registry.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item registry for Ability Unlocker.
 */
public final class ModItems {

    /**
     * Holds only static fields and is never instantiated.
     */
    private ModItems() { /* utility */ }

    /**
     * Item ids become "dorlero:<name>", the same namespace used by the effect, entity and tab
     * registers.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "dorlero");

    // ----------------------------------------------------------------------------------------
    // Crystal / materials
    // ----------------------------------------------------------------------------------------
    /** Stacking crystal fragments, max 64. */
    public static final RegistryObject<Item> CRYSTAL_SHARD =
            ITEMS.register("crystal_shard", () ->
                    new Item(new Item.Properties()
                            .m_41487_(64)
                            .m_41497_(Rarity.UNCOMMON)));

    /**
     * Stacks to 64 with the default rarity, unlike the uncommon crystal shard.
     */
    public static final RegistryObject<Item> CURSED_DISPERSAL_TALISMAN =
            ITEMS.register("cursed_dispersal_talisman",
                    () -> new Item(new Item.Properties().m_41487_(64)));

    // ----------------------------------------------------------------------------------------
    // Infusion Vials (tiers)
    // ----------------------------------------------------------------------------------------
    /** Low-tier vial. */
    public static final RegistryObject<Item> POTION_VIAL_LOW =
            ITEMS.register("potion_vial_low", () ->
                    new PotionVialItem(7, new Item.Properties().m_41487_(16)));

    /** Mid-tier vial. */
    public static final RegistryObject<Item> POTION_VIAL_MID =
            ITEMS.register("potion_vial_mid", () ->
                    new PotionVialItem(20, new Item.Properties().m_41487_(16)));

    /** High-tier vial. */
    public static final RegistryObject<Item> POTION_VIAL_HIGH =
            ITEMS.register("potion_vial_high", () ->
                    new PotionVialItem(60, new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));

    // ----------------------------------------------------------------------------------------
    // Tools / misc
    // ----------------------------------------------------------------------------------------
    public static final RegistryObject<Item> ANCIENT_TOOL =
            ITEMS.register("ancient_tool", () ->
                    new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Stacks to a single item.
     */
    public static final RegistryObject<Item> CAPTURE_TETHER =
            ITEMS.register("capture_tether",
                    () -> new CaptureTetherItem(new Item.Properties().m_41487_(1)));

    /**
     * Stacks to a single item; the creative tab lists it first.
     */
    public static final RegistryObject<Item> PRESET_SCROLL =
            ITEMS.register("preset_scroll",
                    () -> new PresetScrollItem(new Item.Properties().m_41487_(1)));

    /** BlockItem for the gravestone block. */
    public static final RegistryObject<Item> GRAVESTONE_ITEM =
            ITEMS.register("gravestone", () ->
                    new BlockItem(ModBlocks.GRAVESTONE.get(), new Item.Properties()));

    /**
     * Stacks to 16, the same as the vials.
     */
    public static final RegistryObject<Item> PRISON_RELEASE_TALISMAN =
            ITEMS.register("prison_release_talisman",
                    () -> new PrisonReleaseItem(new Item.Properties().m_41487_(16)));
}
