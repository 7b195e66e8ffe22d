/*
 * Runs the player-kill loot flow end to end through a scripted TestHost, then asserts on printed
 * output lines, player state, the gravestone block and stored life counts. The setup helper joins
 * a killer and a victim, gives them known items and places them a block apart. The kill helper
 * lands four spaced hits, and each test goes on from there. The tests cover ghost state,
 * killer-only looting, expiry after 300 ticks, life sets and audit order, region policies, ally
 * revives and their cancellation, what a ghost may not do, relog, and head and life bookkeeping.
 * Every test builds its own host, so no state carries over between tests.
 */
package com.brarilin.dorlero.loot;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.gui.LootContainerMenu;
import com.brarilin.dorlero.gui.LootContainerScreen;
import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;
import com.brarilin.dorlero.lives.LifeSystemData;
import com.brarilin.dorlero.registry.ModBlocks;

import host.TestHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

class LootSessionTest {
    /** Four sword hits with the hurt cooldown between them: the last one is lethal. */
    static String kill(TestHost h, String killer, String victim) {
        // h.out returns the text printed while the commands run, so callers search it for action
        // bar lines; the leading "as" makes the killer the acting player, and that player stays
        // active after the call.
        return h.out("as " + killer, "attack " + victim, "tick 11", "attack " + victim, "tick 11", "attack " + victim, "tick 11", "attack " + victim);
    }

    /**
     * Tests call this again after a respawn or relog instead of keeping the old reference, because
     * the player object is replaced (see the assertNotSame checks).
     */
    static ServerPlayer p(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    /**
     * The killer joins as op and the victim gets five glass bottles, an iron axe and iron boots,
     * so each item can be traced into the grave and back. The victim stands at 10 64 10 with the
     * killer at 11 64 10; the extra commands in more run last, so they can add players or move
     * them.
     */
    static TestHost setup(String killer, String victim, String... more) {
        TestHost h = new TestHost();
        h.run("join " + killer + " op", "join " + victim, "console /give " + killer + " minecraft:iron_sword",
                "console /give " + victim + " minecraft:glass_bottle 5", "console /give " + victim + " minecraft:iron_axe",
                "console /give " + victim + " minecraft:iron_boots", "console /tp " + victim + " 10 64 10", "console /tp " + killer + " 11 64 10", "sneak off");
        h.run(more);
        return h;
    }

    static boolean grave(TestHost h) {
        // Always checks the victim's fixed spot at 10 64 10, so it only fits tests that leave the
        // victim where setup put it.
        return h.console.server().m_129783_().m_8055_(new BlockPos(10, 64, 10)).m_60713_(ModBlocks.GRAVESTONE.get());
    }

    static int lives(TestHost h, String name) {
        // Goes through the read-only lookup, so reading the count does not change the stored life
        // data.
        return LifeSystemData.get(h.console.server()).getReadonly(p(h, name).m_20148_()).livesLeft;
    }

    @Test
    void lethalHitMakesAGhostParkedOnTheGravestone() {
        TestHost h = setup("Kay", "Vic");
        // The killer is told about the 15-second window in the same output as the fatal hit,
        // before any tick passes.
        assertTrue(kill(h, "Kay", "Vic").contains("[Kay actionbar] You can loot Vic for 15s at the gravestone."));
        ServerPlayer vic = p(h, "Vic");
        // A ghost is switched to adventure mode, gets an ability flag set, has its display name
        // changed and carries three effects.
        assertEquals(GameType.ADVENTURE, vic.f_8941_.m_9290_());
        assertTrue(vic.m_150110_().f_35934_);
        assertEquals("Ghost of Vic", vic.getDisplayName().getString());
        assertTrue(vic.m_21023_(MobEffects.f_19610_) && vic.m_21023_(MobEffects.f_19597_) && vic.m_21023_(MobEffects.f_19619_));
        // The victim's whole inventory has moved into the grave, so the inventory listing prints
        // nothing at all.
        assertEquals("", h.out("as Vic", "inv"));
        assertTrue(grave(h));
        // The ghost is held 1.05 above the grave block at y 64.
        assertEquals(65.05, vic.m_20186_(), 1e-9);
        // After 20 ticks, one second, the countdown reads 14s, and the killer, still one block
        // away, is prompted to right-click.
        String out = h.out("tick 20");
        assertTrue(out.contains("[Vic actionbar] You are a ghost... 14s") && out.contains("[Kay actionbar] Right-click here to loot Vic"), out);
    }

    @Test
    void killerLootsTheGravestoneAndOthersGetNothing() {
        // Oz stands on the other side of the grave at x 9 as a bystander who did not land the
        // kill.
        TestHost h = setup("Kim", "Val", "join Oz", "console /tp Oz 9 64 10");
        kill(h, "Kim", "Val");
        // Neither using the grave block nor a plain use lets a bystander open the loot menu.
        h.run("as Oz", "use block 10 64 10", "use");
        assertFalse(p(h, "Oz").f_36096_ instanceof LootContainerMenu);
        h.run("as Kim", "use block 10 64 10");
        assertTrue(p(h, "Kim").f_36096_ instanceof LootContainerMenu);
        // The server menu and the client screen must both open for the killer.
        assertTrue(Minecraft.getInstance().screen() instanceof LootContainerScreen);
        String out = h.out("render");
        assertTrue(out.contains("text \"Loot Val\"") && out.contains("item minecraft:iron_boots x1"), out);
        // Click 0 then click 60 carries the bottle stack to the player side, and a shift-click on
        // slot 1 quick-moves the axe. The listing then shows the bottles at inventory index 15 and
        // the axe at 8, and closing clears the client screen.
        out = h.out("click 0", "click 60", "click 1 shift", "close", "inv");
        assertTrue(out.contains("[inv] 15: 5 minecraft:glass_bottle") && out.contains("[inv] 8: 1 minecraft:iron_axe"), out);
        assertNull(Minecraft.getInstance().screen());
        // Reopening with a plain use shows the boots still in menu slot 2 and slot 0 empty, so
        // items taken in one opening stay taken.
        out = h.out("use", "inv");
        assertTrue(out.contains("[menu] 2: 1 minecraft:iron_boots") && !out.contains("[menu] 0:"), out);
    }

    @Test
    void expiryRevivesAtSpawnReturnsTheRestAndTheKillerTakesAHeadAndALife() {
        TestHost h = setup("Kit", "Vin");
        kill(h, "Kit", "Vin");
        // Kit is still the acting player and still beside the grave, so he takes the bottles with
        // a shift-click and closes. 299 ticks then leaves the session one tick short of expiry.
        h.run("use block 10 64 10", "click 0 shift", "close", "tick 299");
        // At 299 ticks the victim is still a ghost in adventure mode.
        assertEquals(GameType.ADVENTURE, p(h, "Vin").f_8941_.m_9290_());
        // The 300th tick ends the session: the victim sees two full hearts and one empty heart,
        // and the killer's claim message appears.
        String out = h.out("tick 1");
        assertTrue(out.contains("[Vin actionbar] Life lost — ❤❤♡") && out.contains("[Kit actionbar] You claimed Vin"), out);
        ServerPlayer vin = p(h, "Vin");
        assertEquals(GameType.SURVIVAL, vin.f_8941_.m_9290_());
        assertFalse(vin.m_150110_().f_35934_);
        // Expiry restores 20 health, puts the player back at x 0.5 and restores the plain name.
        assertEquals(20f, vin.m_21223_());
        assertEquals(0.5, vin.m_20185_());
        assertEquals("Vin", vin.getDisplayName().getString());
        assertFalse(grave(h));
        out = h.out("as Vin", "inv");
        // Items the killer left behind go back to the victim; the bottles taken earlier do not.
        assertTrue(out.contains("iron_axe") && out.contains("iron_boots") && !out.contains("glass_bottle"), out);
        out = h.out("as Kit", "inv", "/lives check Vin");
        // The head is named after the victim and carries the victim as skull owner.
        assertTrue(out.contains("minecraft:player_head \"Vin's Head\"") && out.contains("SkullOwner:{Name:\"Vin\""), out);
        // One life lost from a set of three gives 2/3 lives in Set 1.
        assertTrue(out.contains("Vin: ❤❤♡  ■■■  (Set 1/3 • 2/3 lives)"), out);
    }

    @Test
    void theLastLifeCompletesTheSetAndLaterClaimsAreAuditedNewestFirst() {
        TestHost h = setup("Kai", "Vee");
        // After this command the first expiry completes Set 1, as the next assertion shows.
        h.run("as Kai", "/lives set Vee 1 1");
        kill(h, "Kai", "Vee");
        // Completing a set also sends a review notice to Kai.
        String out = h.out("tick 300");
        assertTrue(out.contains("[Vee actionbar] SET 1 COMPLETE") && out.contains("[Kai] [Lives] Review needed: Vee finished Set 1."), out);
        // Two more kills after the set is complete each post a frozen-claim message, and the count
        // ends at zero.
        for (int i = 0; i < 2; i++) {
            kill(h, "Kai", "Vee");
            assertTrue(h.out("tick 300").contains("[Kai] [Lives] Frozen-claim by Kai against Vee"));
        }
        assertEquals(0, lives(h, "Vee"));
        out = h.out("/lives audit list");
        // The audit list prints the newest entry first, so #2 must come before #1.
        assertTrue(out.indexOf("#2 • Kai → Vee") >= 0 && out.indexOf("#2 • Kai") < out.indexOf("#1 • Kai"), out);
        assertTrue(h.out("/lives audit since 5").contains("#1 • Kai → Vee"));
    }

    @Test
    void regionPolicyDecidesBetweenTheGamesDeathAHeadAndAGhost() {
        TestHost h = setup("Ken", "Vox");
        // Regions are added straight to the server's stored region data rather than through
        // commands.
        NoLootRegionData regions = NoLootRegionData.get(h.console.server());
        // Three overworld boxes, one for each policy tested, lie apart along the diagonal so each
        // victim spot is in exactly one of them.
        regions.add(RegionBox.fromCorners("v", Level.f_46428_, new BlockPos(20, 60, 20), new BlockPos(30, 70, 30), LootPolicy.VANILLA));
        regions.add(RegionBox.fromCorners("h", Level.f_46428_, new BlockPos(40, 60, 40), new BlockPos(50, 70, 50), LootPolicy.HEAD_ONLY));
        regions.add(RegionBox.fromCorners("l", Level.f_46428_, new BlockPos(60, 60, 60), new BlockPos(70, 70, 70), LootPolicy.LOOT_ONLY));
        ServerLevel level = h.console.server().m_129783_();

        h.run("console /tp Vox 25 64 25");
        ServerPlayer dead = p(h, "Vox");
        // Inside the VANILLA box no loot window is offered and the victim really dies.
        assertFalse(kill(h, "Ken", "Vox").contains("You can loot"));
        assertTrue(dead.isDeadOrDying());
        // One tick later the dead player has been replaced by a new object with 20 health at x
        // 0.5.
        h.run("tick 1");
        ServerPlayer back = p(h, "Vox");
        assertNotSame(dead, back);
        assertEquals(20f, back.m_21223_());
        assertEquals(0.5, back.m_20185_());
        // The axe drops into the world as an item entity, as in a normal death.
        assertTrue(level.entities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().m_41720_() == Items.IRON_AXE));
        // A normal death costs no life: the count stays at 3.
        assertEquals(3, lives(h, "Vox"));

        h.run("console /give Vox minecraft:glass_bottle", "console /tp Vox 45 64 45");
        // In the HEAD_ONLY box the kill costs a life at once with no ghost phase.
        assertTrue(kill(h, "Ken", "Vox").contains("[Vox actionbar] Life lost"));
        // Ken is still the acting player, so this lists the killer's inventory, which now holds
        // the head.
        assertTrue(h.out("inv").contains("\"Vox's Head\""));
        h.run("tick 1");
        // The life count falls from 3 to 2.
        assertEquals(2, lives(h, "Vox"));

        h.run("console /give Vox minecraft:glass_bottle", "console /tp Vox 65 64 65");
        // The LOOT_ONLY box starts a loot session like an unprotected kill.
        assertTrue(kill(h, "Ken", "Vox").contains("You can loot Vox"));
        h.run("tick 300");
        assertEquals(GameType.SURVIVAL, p(h, "Vox").f_8941_.m_9290_());
        // Counts heads by splitting on "player_head": text holding one occurrence splits into 2
        // parts, giving 1. Still one head after the LOOT_ONLY expiry means that policy awards
        // none.
        assertEquals(1, h.out("inv").split("player_head").length - 1);
        // LOOT_ONLY also takes no life, so the count stays at 2.
        assertEquals(2, lives(h, "Vox"));
    }

    @Test
    void aSneakingAllyRevivesInPlaceAndCancelsAreReported() {
        // Ada stands half a block beside the grave, within revive range.
        TestHost h = setup("Kip", "Viv", "join Ada", "console /tp Ada 9.5 64 10.5");
        kill(h, "Kip", "Viv");
        // The killer is refused even while sneaking and using on the ghost.
        assertTrue(h.out("sneak", "use on Viv", "sneak off").contains("[Kip actionbar] You cannot revive someone you downed."));
        // Ada starts a revive, and 10 ticks later Kip hits her, which must cancel it.
        String out = h.out("as Ada", "sneak", "use on Viv", "tick 10", "as Kip", "attack Ada");
        assertTrue(out.contains("[Viv actionbar] Ada is reviving you...") && out.contains("[Ada actionbar] Reviving Viv…"), out);
        assertTrue(out.contains("[Ada actionbar] Revive canceled (you took damage)."), out);
        // Waiting 11 ticks lets Ada's hurt cooldown pass as in kill. Teleporting her away after
        // starting again cancels the revive, with messages to both players.
        out = h.out("as Ada", "tick 11", "use on Viv", "console /tp Ada 20 64 20", "tick 1");
        assertTrue(out.contains("[Ada actionbar] Revive canceled.") && out.contains("[Viv actionbar] Revive canceled."), out);
        // Leaving the server mid-revive gives its own cancel reason.
        out = h.out("console /tp Ada 9.5 64 10.5", "use on Viv", "leave");
        assertTrue(out.contains("[Ada actionbar] Revive canceled (reviver left)."), out);
        // After the rejoin Ada holds a revive for 199 ticks, and Viv is still a ghost; the 200th
        // tick completes it.
        h.run("join Ada", "console /tp Ada 9.5 64 10.5", "sneak off", "sneak", "use on Viv", "tick 199");
        assertTrue(LootSessionManager.isGhost(p(h, "Viv")));
        h.run("tick 1");
        ServerPlayer viv = p(h, "Viv");
        assertFalse(LootSessionManager.isGhost(viv));
        assertEquals(GameType.SURVIVAL, viv.f_8941_.m_9290_());
        // A revive brings the player back at the grave's x 10.5, not at spawn.
        assertEquals(10.5, viv.m_20185_());
        // A revive returns the items, gives the killer no head and costs no life.
        assertTrue(h.out("as Viv", "inv").contains("glass_bottle"));
        assertFalse(h.out("as Kip", "inv").contains("player_head"));
        assertEquals(3, lives(h, "Viv"));
    }

    @Test
    void aGhostCannotActTakesNoDamageLosesItsProjectilesAndStaysAGhostOnRelog() {
        // Amy stands near the victim as the player a thrown slowness vial could reach.
        TestHost h = setup("Kev", "Vic2", "join Amy", "console /tp Amy 10.5 64 12.5");
        ServerPlayer vic = p(h, "Vic2");
        // Builds a splash slowness vial of duration 200 for Vic2 to use between the third and
        // fourth hits.
        ItemStack vial = new ItemStack(ModItems.POTION_VIAL_LOW.get());
        CompoundTag v = new CompoundTag();
        v.m_128359_("id", "minecraft:slowness");
        v.m_128405_("dur", 200);
        vial.m_41784_().m_128365_(PotionVialItem.VIAL_KEY, v);
        PotionVialItem.setSplash(vial, true);
        vic.m_150109_().m_6836_(0, vial);
        // Vic2 throws the vial while still alive, then the fourth hit kills, so any potion in
        // flight belongs to a player who has just become a ghost.
        h.run("as Kev", "attack Vic2", "tick 11", "attack Vic2", "tick 11", "attack Vic2", "tick 11", "as Vic2", "use", "as Kev", "attack Vic2");
        assertTrue(LootSessionManager.isGhost(vic));
        ServerLevel level = h.console.server().m_129783_();
        h.run("tick 5");
        // Five ticks later Amy has no slowness and no thrown potion is left in the level.
        assertFalse(p(h, "Amy").m_21023_(MobEffects.f_19597_));
        assertFalse(level.entities().stream().anyMatch(e -> e instanceof ThrownPotion));
        // A fresh potion entity owned by the ghost is refused by the level.
        assertFalse(level.m_7967_(new ThrownPotion(level, vic)));

        // A non-splash copy goes back into the same slot, so use would try to drink it instead of
        // throwing it.
        vic.m_150109_().m_6836_(0, vial.m_41777_());
        PotionVialItem.setSplash(vic.m_150109_().m_8020_(0), false);
        // As a ghost, Vic2 attacks Amy, tries to use the vial, is hit with /kill and is struck by
        // Kev.
        h.run("as Vic2", "attack Amy", "use", "console /kill Vic2", "as Kev", "attack Vic2");
        // None of this has any effect: Amy keeps 20 health, the ghost stays at 1 health and is not
        // using an item.
        assertEquals(20f, p(h, "Amy").m_21223_());
        assertEquals(1f, vic.m_21223_());
        assertFalse(vic.isUsingItem());
        // Forge's post returns true when the event is canceled, so the ghost's entity and block
        // interactions are blocked.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(vic, InteractionHand.MAIN_HAND, p(h, "Amy"))));
        BlockPos grave = new BlockPos(10, 64, 10);
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(vic, InteractionHand.MAIN_HAND, grave,
                new BlockHitResult(new Vec3(10.5, 65, 10.5), Direction.UP, grave, false))));
        // A bottle dropped at the ghost's feet is not picked up within 20 ticks.
        level.m_7967_(new ItemEntity(level, vic.m_20185_(), vic.m_20186_(), vic.m_20189_(), new ItemStack(Items.f_42590_)));
        h.run("tick 20");
        assertFalse(h.out("as Vic2", "inv").contains("glass_bottle"));

        // After a relog the player object is new but is still a ghost, and a player attack deals
        // no damage.
        h.run("leave", "join Vic2");
        ServerPlayer again = p(h, "Vic2");
        assertNotSame(vic, again);
        assertEquals(GameType.ADVENTURE, again.f_8941_.m_9290_());
        assertTrue(again.m_150110_().f_35934_);
        assertEquals("Ghost of Vic2", again.getDisplayName().getString());
        assertFalse(again.m_6469_(again.m_269291_().playerAttack(p(h, "Kev")), 5f));
    }

    @Test
    void onlyTheKillerOpensNearbyAndRevivesNeedAFreeSneakingPlayerInRange() {
        TestHost h = setup("Kro", "Vel", "join Abe", "join Bea", "console /tp Abe 9.5 64 10.5", "console /tp Bea 10.5 64 9.5");
        kill(h, "Kro", "Vel");
        // At 20 64 20 Kro is too far away to open the grave with a plain use.
        h.run("console /tp Kro 20 64 20", "use");
        assertFalse(p(h, "Kro").f_36096_ instanceof LootContainerMenu);
        // Back beside the grave, the use comes too soon after the last one.
        h.run("console /tp Kro 11 64 10", "use");
        assertFalse(p(h, "Kro").f_36096_ instanceof LootContainerMenu); // within the 5-tick debounce
        // Five ticks clear the debounce, but the same coordinates in the nether do not reach the
        // overworld grave.
        h.run("tick 5", "console /tp Kro 10 64 10 minecraft:the_nether", "use");
        assertFalse(p(h, "Kro").f_36096_ instanceof LootContainerMenu);

        // Bea is sneaking but out of range, so no revive text appears.
        assertFalse(h.out("as Bea", "sneak", "console /tp Bea 30 64 30", "use on Vel").contains("reviv"));
        // Abe is back in range but not sneaking, so again nothing starts.
        assertFalse(h.out("console /tp Bea 10.5 64 9.5", "as Abe", "use on Vel").contains("reviv"));
        // Once Abe sneaks, the revive starts with a prompt to keep holding sneak.
        assertTrue(h.out("sneak off", "sneak", "use on Vel").contains("[Abe actionbar] Hold sneak"));
        // Bea is sneaking and in range again but is refused while Abe's revive is running.
        assertTrue(h.out("as Bea", "use on Vel").contains("[Bea actionbar] Someone is already reviving them."));
    }

    @Test
    void aFinishedSessionLeavesNoOverrideOrEscortPauseBehind() {
        TestHost h = setup("Kaz", "Vem", "join Ari", "console /tp Ari 9.5 64 10.5");
        kill(h, "Kaz", "Vem");
        // A revive is started and then canceled by damage, and the session is left to expire after
        // 300 ticks.
        h.run("as Ari", "sneak", "use on Vem", "tick 5", "as Kaz", "attack Ari", "tick 300");
        assertFalse(LootSessionManager.isGhost(p(h, "Vem")));
        // The next kill gets a normal fresh session whose countdown reads 14s after 20 ticks, so
        // nothing from the canceled revive remains.
        kill(h, "Kaz", "Vem");
        assertTrue(h.out("tick 20").contains("[Vem actionbar] You are a ghost... 14s"));
        assertTrue(LootSessionManager.isGhost(p(h, "Vem")));

        // Pausing the timer for an escort, then ending the session by capture, must not leave the
        // pause behind: the next kill's session still expires after 300 ticks.
        LootSessionManager.pauseGhostTimerForEscort(p(h, "Vem"));
        assertTrue(LootSessionManager.captureCompleteAndEnd(p(h, "Ari"), p(h, "Vem")));
        kill(h, "Kaz", "Vem");
        h.run("tick 300");
        assertFalse(LootSessionManager.isGhost(p(h, "Vem")));
    }

    @Test
    void anOlderSessionEndingOfflineKeepsTheKillersNewerOneAndClearsTheEliminationMark() {
        // Vas is a second victim at x 13, two blocks past the killer.
        TestHost h = setup("Kor", "Vik", "join Vas", "console /tp Vas 13 64 10");
        kill(h, "Kor", "Vik");
        // Vik leaves while still a ghost, and 100 ticks pass.
        h.run("as Vik", "leave", "tick 100");
        kill(h, "Kor", "Vas");
        // Vik's session runs out while Vik is offline: 100 ticks plus the 33 ticks of the Vas kill
        // plus 200 gives 333, past 300. Vas's session started at tick 133, so it still has about
        // 100 ticks left.
        h.run("tick 200", "join Vik");
        // Rejoining clears the elimination mark in Vik's persistent data.
        assertFalse(p(h, "Vik").getPersistentData().m_128471_("cd_bounty_elim_fired"));
        // Kor's newer session on Vas survived the older one ending: the prompt still shows and the
        // grave at 13 64 10 opens.
        assertTrue(h.out("as Kor", "tick 20").contains("[Kor actionbar] Right-click here to loot Vas"));
        h.run("use block 13 64 10");
        assertTrue(p(h, "Kor").f_36096_ instanceof LootContainerMenu);
    }

    @Test
    void aSessionAwardsOneHeadAndOneLifeHoweverItEnds() {
        TestHost h = setup("Kol", "Vud");
        kill(h, "Kol", "Vud");
        // Giving the head directly during the session reports success.
        assertTrue(LootSessionManager.giveBountyHeadGuaranteed(p(h, "Kol"), p(h, "Vud")));
        h.run("tick 1");
        // A repeat call also returns true and the head is marked as given, yet the final count
        // below shows only one head.
        assertTrue(LootSessionManager.giveBountyHeadGuaranteed(p(h, "Kol"), p(h, "Vud")));
        assertTrue(LootSessionManager.isHeadAlreadyGiven(p(h, "Vud")));
        h.run("tick 300");
        // With a null victim the call returns false.
        assertFalse(LootSessionManager.giveBountyHeadGuaranteed(p(h, "Kol"), null));
        // One head and one lost life in total, despite two direct grants and a full expiry.
        assertEquals(1, h.out("as Kol", "inv").split("player_head").length - 1);
        assertEquals(2, lives(h, "Vud"));
    }
}
