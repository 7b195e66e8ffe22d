/*
 * Tests the High Vial's brewing-stand behaviour in two ways. One scripts a player through the test
 * host's brew command and reads its log. The other posts PotionBrewEvent.Pre on the Forge bus
 * directly. The brew helper returns whether the event was cancelled, so false means the stand's
 * contents were left for the game's own brewing. vial builds the tagged vial stacks that both
 * tests use.
 */
package brewing;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import host.TestHost;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.brewing.PotionBrewEvent;

class BrewingEventsTest {
    @Test
    void aHighVialDilutesAPotionIntoABottleOrTakesInItsStrongestEffect() {
        TestHost h = new TestHost();
        h.run("join VbrOp op", "/give VbrOp minecraft:potion 1 {Potion:\"minecraft:slowness\"}", "/give VbrOp minecraft:glass_bottle 2",
                "/cwe vial give VbrOp minecraft:speed 1 30", "/cwe vial give VbrOp minecraft:speed 1 30", "/give VbrOp minecraft:potion 1 {Potion:\"minecraft:slowness\"}");
        // Both bottle slots are expected to come out holding the same diluted slowness potion, and
        // the log still shows the high vial in the ingredient slot.
        String out = h.out("brew 0 1 - 2");
        String diluted = "1 minecraft:potion \"Potion\" {CustomPotionEffects:[{Id:\"minecraft:slowness\",Amplifier:0,Duration:900,Ambient:0b,ShowParticles:1b,ShowIcon:1b}],cwe_diluted:1b,CustomPotionColor:5925504}";
        assertTrue(out.contains("[brew] brewed\n[brew] bottle 0: " + diluted + "\n[brew] bottle 1: " + diluted), out);
        assertTrue(out.contains("[brew] ingredient: 1 dorlero:potion_vial_high"), out);
        // Here bottle 0 comes out as a slowness vial at amp 1 and dur 1200, and the ingredient
        // slot ends empty, which is the "takes in" case of the test name.
        out = h.out("brew 3 - - 4");
        assertTrue(out.contains("[brew] bottle 0: 1 dorlero:potion_vial_high \"Vial II (Slowness)\" {cwe_vial:{id:\"minecraft:slowness\",amp:1,dur:1200},splash:0b,CustomPotionColor:5925504}"), out);
        assertTrue(out.contains("[brew] ingredient: empty"), out);
        h.run("/give VbrOp dorlero:potion_vial_mid 1 {\"cwe_vial\":{\"id\":\"minecraft:speed\",\"dur\":600}}");
        // Only the high vial is accepted as an ingredient; a mid vial is refused even with a valid
        // cwe_vial tag.
        assertTrue(h.out("brew 2 - - 4").contains("[brew] the ingredient slot does not take 1 dorlero:potion_vial_mid"));
    }

    @Test
    void otherSlotSetsAreLeftToTheGame() {
        host.Loader.load();
        ItemStack potion = new ItemStack(Items.POTION);
        potion.m_41784_().m_128359_("Potion", "minecraft:slowness");
        ItemStack water = new ItemStack(Items.POTION);
        water.m_41784_().m_128359_("Potion", "minecraft:water");
        ItemStack bottle = new ItemStack(Items.f_42590_);
        ItemStack high = vial(ModItems.POTION_VIAL_HIGH.get());
        // Each of these line-ups must leave the event uncancelled, and a water potion carries no
        // effect for the vial to act on.
        assertFalse(brew(potion, potion, ItemStack.f_41583_, high), "two potions");
        assertFalse(brew(potion, bottle, bottle, high), "two bottles");
        assertFalse(brew(potion, new ItemStack(ModItems.CRYSTAL_SHARD.get()), ItemStack.f_41583_, high), "another item");
        assertFalse(brew(potion, bottle, ItemStack.f_41583_, vial(ModItems.POTION_VIAL_MID.get())), "a mid vial");
        assertFalse(brew(water, ItemStack.f_41583_, ItemStack.f_41583_, high), "a potion without effects");
        PotionVialItem.setMixed(high, true);
        // NonNullList.of takes its first argument as the fill value, so the stand holds four
        // stacks: slot 0 gets the potion tag set below and slot 3 holds the mixed high vial.
        NonNullList<ItemStack> stand = NonNullList.of(ItemStack.f_41583_, new ItemStack(Items.f_42736_), ItemStack.f_41583_, ItemStack.f_41583_, high);
        stand.get(0).m_41784_().m_128359_("Potion", "minecraft:slowness");
        assertTrue(MinecraftForge.EVENT_BUS.post(new PotionBrewEvent.Pre(stand)));
        CompoundTag t = stand.get(0).m_41783_();
        // With a mixed vial, the event is expected to be cancelled, the slot-0 stack gets a
        // cwe_vial dur of 1400 and the cwe_vial_mixed flag, and the ingredient slot is emptied.
        assertEquals(1400, t.m_128469_("cwe_vial").m_128451_("dur"));
        assertTrue(t.m_128471_("cwe_vial_mixed"));
        assertTrue(stand.get(3).m_41619_());
    }

    private static boolean brew(ItemStack a, ItemStack b, ItemStack c, ItemStack ingredient) {
        // The first argument is the fill value, so the list holds a, b, c and the ingredient at
        // index 3, which is the index the count check reads.
        NonNullList<ItemStack> stand = NonNullList.of(ItemStack.f_41583_, a.m_41777_(), b.m_41777_(), c.m_41777_(), ingredient.m_41777_());
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new PotionBrewEvent.Pre(stand));
        // Every uncancelled case must leave the ingredient count at 1, showing that nothing was
        // consumed.
        assertEquals(1, stand.get(3).m_41613_());
        return cancelled;
    }

    /**
     * Builds a stack of the given item carrying a cwe_vial tag of speed for 1200 ticks, with no
     * amp entry.
     */
    private static ItemStack vial(net.minecraft.world.item.Item item) {
        ItemStack s = new ItemStack(item);
        CompoundTag vc = new CompoundTag();
        vc.m_128359_("id", "minecraft:speed");
        vc.m_128405_("dur", 1200);
        s.m_41784_().m_128365_("cwe_vial", vc);
        return s;
    }
}
