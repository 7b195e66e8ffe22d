/*
 * Tests the admin inventory: an op opens an online player's hidden inventory with /admininv, moves
 * items into it through SecretInvMenu, and reads it back through SecretInvCapability. The tests
 * check that the contents stay with their owner through logout, restart and death, and that
 * quick-move crosses only between the hidden part and the player part. They also check that a menu
 * built with the flag false changes nothing, and that a non-op gets no such command.
 */
package dorlero.admininv;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.IItemHandler;

class SecretInvTest {
    static ServerPlayer p(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    @Test
    void anOpEditsTheHiddenInventoryThatStaysWithItsOwner() {
        TestHost h = new TestHost();
        // Ada2 gets six glass bottles and an iron axe to move into Tom's hidden slots.
        h.run("join Ada2 op", "join Tom", "sneak off", "console /give Ada2 minecraft:glass_bottle 6", "console /give Ada2 minecraft:iron_axe", "as Ada2");
        assertTrue(h.out("/admininv Tom").contains("[Ada2] Opened Tom's admin inventory"));
        assertTrue(p(h, "Ada2").f_36096_ instanceof SecretInvMenu);
        assertTrue(Minecraft.getInstance().screen() instanceof SecretInvScreen);
        assertTrue(h.out("render").contains("text \"Tom's admin inventory\""));
        // Menu indexes 0 to 53 are hidden slots and 81 onward the hotbar, so 81 holds the bottles
        // and 82 the axe. Click 81 then click 0 puts six bottles down, and the shift-click moves
        // the axe. A right-click on 0 picks up half, 3, and click 5 puts those 3 down.
        h.run("click 81", "click 0", "click 82 shift", "click 0 right", "click 5", "close");
        IItemHandler hidden = SecretInvCapability.getHandler(p(h, "Tom"));
        assertEquals(3, hidden.getStackInSlot(0).m_41613_());
        assertEquals(Items.IRON_AXE, hidden.getStackInSlot(1).m_41720_());
        assertEquals(3, hidden.getStackInSlot(5).m_41613_());
        // The axe has left Ada2's own inventory.
        assertFalse(h.out("inv").contains("iron_axe"));

        h.run("as Tom", "leave");
        // An offline player and a name that never joined get different messages.
        String out = h.out("/admininv Tom", "/admininv Nobody");
        assertTrue(out.contains("[Ada2] That player is not online.") && out.contains("[Ada2] That player does not exist"), out);
        // Reopening after a restart reads the hidden items stored for Tom.
        h.run("join Tom", "restart", "join Ada2 op", "join Tom", "as Ada2", "/admininv Tom");
        // A shift-click on hidden slot 1 sends the axe back to Ada2's hotbar slot 8.
        assertTrue(h.out("click 1 shift", "inv").contains("[inv] 8: 1 minecraft:iron_axe"));
        hidden = SecretInvCapability.getHandler(p(h, "Tom"));
        assertTrue(hidden.getStackInSlot(1).m_41619_());
        assertEquals(3, hidden.getStackInSlot(5).m_41613_());
        // Tom is not op, so the command is unknown to him.
        assertTrue(h.out("as Tom", "/admininv Ada2").contains("Unknown command"));
    }

    @Test
    void quickMoveCrossesBetweenTheHiddenHalfAndThePlayerHalfOnly() {
        TestHost h = new TestHost();
        h.run("join Una op");
        ServerPlayer una = p(h, "Una");
        IItemHandler hidden = SecretInvCapability.getHandler(una);
        // Built directly with the flag true; indexes 0 to 53 are hidden slots and 54 onward the
        // player's own.
        SecretInvMenu menu = new SecretInvMenu(1, una.m_150109_(), hidden, true, una.m_20148_(), una.m_19879_());
        una.m_150109_().m_6836_(9, new ItemStack(Items.IRON_AXE));
        // Index 54 is the player's slot 9, and quick-moving it fills the first hidden slot.
        menu.m_7648_(una, 54);
        assertEquals(Items.IRON_AXE, hidden.getStackInSlot(0).m_41720_());
        // Quick-moving hidden slot 0 sends the axe back, landing in slot 8.
        menu.m_7648_(una, 0);
        assertEquals(Items.IRON_AXE, una.m_150109_().m_8020_(8).m_41720_());
        // With all 54 hidden slots full of boots, quick-moving index 89, hotbar slot 8, finds no
        // room: it returns empty and the axe stays put.
        for (int i = 0; i < 54; i++) ((net.minecraftforge.items.ItemStackHandler) hidden).setStackInSlot(i, new ItemStack(Items.IRON_BOOTS));
        assertTrue(menu.m_7648_(una, 89).m_41619_());
        assertEquals(Items.IRON_AXE, una.m_150109_().m_8020_(8).m_41720_());
        // With the flag false, quick-moving hidden slot 0 leaves the boots where they are.
        SecretInvMenu locked = new SecretInvMenu(2, una.m_150109_(), hidden, false, una.m_20148_(), una.m_19879_());
        locked.clicked(0, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, una);
        assertEquals(Items.IRON_BOOTS, hidden.getStackInSlot(0).m_41720_());
        ((net.minecraftforge.items.ItemStackHandler) hidden).setStackInSlot(0, new ItemStack(Items.f_42590_, 3));
        // Two bottles in player slot 9 could top up the three bottles in hidden slot 0.
        una.m_150109_().m_6836_(9, new ItemStack(Items.f_42590_, 2));
        locked.clicked(54, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, una);
        assertEquals(3, hidden.getStackInSlot(0).m_41613_()); // a read-only view tops up no hidden stack either
    }

    @Test
    void theHiddenInventoryOutlivesDeath() {
        TestHost h = new TestHost();
        // Six bottles go into Ted's hidden slot 0, then Ted is killed and two ticks pass.
        h.run("join Ada4 op", "join Ted", "console /give Ada4 minecraft:glass_bottle 6", "as Ada4", "/admininv Ted", "click 81", "click 0", "close",
                "console /kill Ted", "tick 2");
        assertEquals(6, SecretInvCapability.getHandler(p(h, "Ted")).getStackInSlot(0).m_41613_());
    }
}
