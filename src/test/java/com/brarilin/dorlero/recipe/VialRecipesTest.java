/*
 * Tests the vial crafting rules: three matching vials plus a crystal shard promote to the next
 * tier, one vial demotes into three of the tier below, and a talisman turns a vial into a splash
 * vial. Two tests craft through TestHost from items taken out of a recipe-book tab and compare the
 * printed results, including the bonus for a player with a title tag. The other two build the
 * recipe objects and call matches and assemble on a 3 by 3 grid. The vial helper writes the
 * cwe_vial tag, and grid fills the cells in the order given.
 */
package com.brarilin.dorlero.recipe;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import host.TestHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;

class VialRecipesTest {
    @Test
    void craftingPromotesDemotesAndEnablesSplashFromTheRecipeFiles() {
        TestHost h = new TestHost();
        // Takes items from the vials tab into inventory slots 0 to 4. The assertions show low
        // speed vials in slots 0 to 2, the shard in slot 3 and the splash item in slot 4.
        h.run("join VrOp op", "tab dorlero:vials_all_effects 52", "slot 1", "tab dorlero:vials_all_effects 52", "slot 2",
                "tab dorlero:vials_all_effects 52", "slot 3", "tab dorlero:vials_all_effects 3", "slot 4", "tab dorlero:vials_all_effects 2");
        Inventory inv = h.console.server().m_6846_().m_11255_("VrOp").m_150109_();
        // Two vials and a shard match nothing, and the one vial in slot 0 is not used up.
        assertTrue(h.out("craft 0 1 3").contains("[craft] nothing matches"));
        assertEquals(1, inv.m_8020_(0).m_41613_());
        // Three low vials of 140 plus the shard give one mid vial of 400, and input slots 1 to 3
        // are emptied.
        String out = h.out("craft 0 1 2 3");
        assertTrue(out.contains("took 1 dorlero:potion_vial_mid \"Vial I (Speed)\" {cwe_vial:{id:\"minecraft:speed\",amp:0,dur:400}}"), out);
        assertTrue(inv.m_8020_(1).m_41619_() && inv.m_8020_(2).m_41619_() && inv.m_8020_(3).m_41619_());
        // Demoting that mid vial alone gives three low vials of 140 again, with splash off.
        out = h.out("craft 0");
        assertTrue(out.contains("took 3 dorlero:potion_vial_low \"Vial I (Speed)\" {cwe_vial:{id:\"minecraft:speed\",amp:0,dur:140},splash:0b}"), out);
        // One vial and the item in slot 4 give one splash vial; two vials stay in slot 0 and slot
        // 4 is used up.
        out = h.out("craft 0 4");
        assertTrue(out.contains("took 1 dorlero:potion_vial_low \"Vial I (Speed)\" {cwe_vial:{id:\"minecraft:speed\",amp:0,dur:140},splash:1b}"), out);
        assertEquals(2, inv.m_8020_(0).m_41613_());
        assertTrue(inv.m_8020_(4).m_41619_());
        // Naming slot 0 three times needs three items, but only two remain.
        assertTrue(h.out("craft 0 0 0").contains("not enough in slot 0"));
    }

    @Test
    void aVialMixerGetsTheBonusOnCraftedVials() {
        TestHost h = new TestHost();
        // The title_vial_mixer tag makes this player's crafted vials mixed.
        h.run("join VmxOp op", "tab dorlero:vials_all_effects 50", "slot 1", "tab dorlero:vials_all_effects 2",
                "/tag VmxOp add title_vial_mixer");
        String out = h.out("craft 0");
        // For a mixer, demotion gives amplifier 1 and 340 ticks instead of amplifier 0 and 140,
        // and sets the mixed flag.
        assertTrue(out.contains("took 3 dorlero:potion_vial_low \"Mixed Vial II (Slowness)\" {cwe_vial:{id:\"minecraft:slowness\",amp:1,dur:340},splash:0b,cwe_vial_mixed:1b}"), out);
        out = h.out("craft 0 1");
        // Making the vial splash keeps the mixed values and the flag.
        assertTrue(out.contains("took 1 dorlero:potion_vial_low \"Mixed Vial II (Slowness)\" {cwe_vial:{id:\"minecraft:slowness\",amp:1,dur:340},splash:1b,cwe_vial_mixed:1b}"), out);
    }

    @Test
    void promotionNeedsThreeMatchingPlainVialsAndOneShard() {
        host.Loader.load();
        VialPromotionRecipe r = new VialPromotionRecipe(new ResourceLocation("dorlero", "p"), CraftingBookCategory.MISC);
        ItemStack shard = new ItemStack(ModItems.CRYSTAL_SHARD.get());
        ItemStack low = vial(ModItems.POTION_VIAL_LOW.get(), "minecraft:speed", 140);
        assertTrue(r.matches(grid(low, low, low, shard), null));
        // The assembled result has amplifier 0 and duration 400 and no splash key.
        assertEquals("{cwe_vial:{id:\"minecraft:speed\",amp:0,dur:400}}", r.assemble(grid(low, low, low, shard), null).m_41783_().toString());
        ItemStack mid = vial(ModItems.POTION_VIAL_MID.get(), "minecraft:slowness", 400);
        ItemStack mixedMid = mid.m_41777_();
        PotionVialItem.setMixed(mixedMid, true);
        // Three mixed mid vials of 400 give a high vial with amplifier 1 and 1400, and the result
        // stays mixed.
        ItemStack out = r.assemble(grid(mixedMid, mixedMid, mixedMid, shard), null);
        assertEquals("dorlero:potion_vial_high {cwe_vial:{id:\"minecraft:slowness\",amp:1,dur:1400},cwe_vial_mixed:1b}", out.m_41720_() + " " + out.m_41783_());
        ItemStack splash = low.m_41777_();
        PotionVialItem.setSplash(splash, true);
        ItemStack high = vial(ModItems.POTION_VIAL_HIGH.get(), "minecraft:speed", 1200);
        ItemStack otherLow = vial(ModItems.POTION_VIAL_LOW.get(), "minecraft:slowness", 140);
        ItemStack blank = new ItemStack(ModItems.POTION_VIAL_LOW.get());
        ItemStack lowMid = vial(ModItems.POTION_VIAL_MID.get(), "minecraft:speed", 400);
        // Each grid below changes one thing from a matching grid, as its message says.
        assertFalse(r.matches(grid(low, low, lowMid, shard), null), "mixed tiers");
        assertFalse(r.matches(grid(low, low, otherLow, shard), null), "different effects");
        assertFalse(r.matches(grid(low, low, splash, shard), null), "splash input");
        assertFalse(r.matches(grid(low, low, blank, shard), null), "unconfigured input");
        assertFalse(r.matches(grid(mid, mid, mixedMid, shard), null), "mixed with plain");
        assertFalse(r.matches(grid(high, high, high, shard), null), "high vials");
        assertFalse(r.matches(grid(low, low, low), null), "no shard");
        assertFalse(r.matches(grid(low, low, low, shard, shard), null), "two shards");
        assertFalse(r.matches(grid(low, low, low, low, shard), null), "four vials");
    }

    @Test
    void demotionAndSplashTakeOneConfiguredPlainVial() {
        host.Loader.load();
        VialDemotionRecipe d = new VialDemotionRecipe(new ResourceLocation("dorlero", "d"), CraftingBookCategory.MISC);
        ItemStack high = vial(ModItems.POTION_VIAL_HIGH.get(), "minecraft:slowness", 1400);
        PotionVialItem.setMixed(high, true);
        // A mixed high vial of 1400 sitting in the second cell demotes into three mixed mid vials
        // of 600 with amplifier 1.
        ItemStack out = d.assemble(grid(ItemStack.f_41583_, high), null);
        assertEquals("3 dorlero:potion_vial_mid {cwe_vial:{id:\"minecraft:slowness\",amp:1,dur:600},splash:0b,cwe_vial_mixed:1b}",
                out.m_41613_() + " " + out.m_41720_() + " " + out.m_41783_());
        ItemStack low = vial(ModItems.POTION_VIAL_LOW.get(), "minecraft:speed", 140);
        ItemStack mid = vial(ModItems.POTION_VIAL_MID.get(), "minecraft:speed", 400);
        ItemStack splashMid = mid.m_41777_();
        PotionVialItem.setSplash(splashMid, true);
        ItemStack talisman = new ItemStack(ModItems.CURSED_DISPERSAL_TALISMAN.get());
        // A single configured mid vial is enough for demotion; each rejection below changes one
        // thing.
        assertTrue(d.matches(grid(mid), null));
        assertFalse(d.matches(grid(low), null), "a low vial has no tier below");
        assertFalse(d.matches(grid(mid, mid), null), "two vials");
        assertFalse(d.matches(grid(splashMid), null), "splash vial");
        assertFalse(d.matches(grid(mid, talisman), null), "another item");
        VialEnableSplashRecipe s = new VialEnableSplashRecipe(new ResourceLocation("dorlero", "s"), CraftingBookCategory.MISC);
        // The talisman and one configured plain vial match; the rejections cover extra items,
        // splash vials and an empty vial.
        assertTrue(s.matches(grid(talisman, low), null));
        assertFalse(s.matches(grid(talisman, splashMid), null), "already splash");
        assertFalse(s.matches(grid(talisman, talisman, low), null), "two talismans");
        assertFalse(s.matches(grid(talisman, low, mid), null), "two vials");
        assertFalse(s.matches(grid(low), null), "no talisman");
        assertFalse(s.matches(grid(talisman, new ItemStack(ModItems.POTION_VIAL_LOW.get())), null), "unconfigured vial");
    }

    /**
     * The amplifier is always 0, so every vial built here is plain base strength; tests that need
     * a mixed vial set the flag afterwards.
     */
    private static ItemStack vial(Item item, String id, int dur) {
        ItemStack s = new ItemStack(item);
        CompoundTag vc = new CompoundTag();
        vc.m_128359_("id", id);
        vc.m_128405_("amp", 0);
        vc.m_128405_("dur", dur);
        s.m_41784_().m_128365_("cwe_vial", vc);
        return s;
    }

    /**
     * Fills cells from index 0 in the order given and leaves the rest of the nine empty.
     */
    private static CraftingContainer grid(ItemStack... cells) {
        CraftingContainer g = new CraftingContainer(3, 3);
        for (int i = 0; i < cells.length; i++) g.m_6836_(i, cells[i].m_41777_());
        return g;
    }
}
