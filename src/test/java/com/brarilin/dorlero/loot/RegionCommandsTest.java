/*
 * Tests the /aloot region commands and the region data stored behind them. The first two tests go
 * through TestHost: they select corners with pos1 and pos2 at the player's position, then add,
 * test, change the policy, list after a restart and remove by name. The last two build
 * NoLootRegionData and RegionBox directly to check which region wins a policy lookup, the policy
 * outside any region, and how a stored tag without a policy loads.
 */
package com.brarilin.dorlero.loot;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

class RegionCommandsTest {
    @Test
    void regionIsStoredTestedAndSurvivesRestart() {
        TestHost h = new TestHost();
        // Adding before both corners are selected is refused.
        assertTrue(h.out("join Rae op", "/aloot region add early").contains("Set pos1 and pos2 first."));
        // The corners come from where the player stands when pos1 and pos2 run, and the policy
        // name is given in lower case.
        String out = h.out("/tp 4 60 -2", "/aloot region pos1", "/tp -3 70 5", "/aloot region pos2",
                "/aloot region add Spawn loot_only", "/aloot region test");
        // The add message echoes the corners as selected, and the stored policy is upper case.
        assertTrue(out.contains("Region 'Spawn' added: 4, 60, -2 to -3, 70, 5 in minecraft:overworld policy=LOOT_ONLY"), out);
        assertTrue(out.contains("Policy here: LOOT_ONLY"), out);
        // Outside every region the lookup falls back to FULL.
        assertTrue(h.out("/tp 40 64 40", "/aloot region test").contains("Policy here: FULL"));
        // The lowercase name finds 'Spawn', as the HEAD_ONLY in the later listing shows; an
        // unknown name is reported.
        assertTrue(h.out("/aloot region setpolicy spawn HEAD_ONLY", "/aloot region setpolicy nope FULL")
                .contains("Region 'nope' not found."));
        h.run("restart", "join Rae");
        out = h.out("/aloot region list");
        // After the restart the region is still there, with corners ordered per axis: x 4 and -3
        // list as -3 → 4.
        assertTrue(out.contains("- Spawn @ minecraft:overworld [-3, 60, -2 → 4, 70, 5] policy=HEAD_ONLY"), out);
        // Remove matches any case and echoes the typed name; a second remove then finds nothing.
        out = h.out("/aloot region remove SPAWN", "/aloot region list", "/aloot region remove Spawn");
        assertTrue(out.contains("Removed region 'SPAWN'.") && out.contains("No regions.") && out.contains("Region 'Spawn' not found."), out);
    }

    @Test
    void selectionInAnotherDimensionIsRefused() {
        TestHost h = new TestHost();
        // Both corners are taken in the overworld before the player moves to the nether.
        String out = h.out("join Dim op", "/aloot region pos1", "/aloot region pos2", "/tp 0 64 0 minecraft:the_nether",
                "/aloot region add far");
        assertTrue(out.contains("Your current dimension differs from selection dimension."), out);
    }

    @Test
    void policyLookupTakesTheFirstContainingRegionOfTheSameDimension() {
        NoLootRegionData data = new NoLootRegionData();
        data.add(RegionBox.fromCorners("a", Level.f_46428_, new BlockPos(0, 0, 0), new BlockPos(10, 10, 10), LootPolicy.VANILLA));
        data.add(RegionBox.fromCorners("b", Level.f_46428_, new BlockPos(5, 5, 5), new BlockPos(20, 20, 20), LootPolicy.HEAD_ONLY));
        // 10,10,10 lies inside both boxes; a was added first, so VANILLA wins, and the corner
        // itself counts as inside.
        assertEquals(LootPolicy.VANILLA, data.policyAt(Level.f_46428_, new BlockPos(10, 10, 10)));
        // 11,5,20 lies only inside b.
        assertEquals(LootPolicy.HEAD_ONLY, data.policyAt(Level.f_46428_, new BlockPos(11, 5, 20)));
        // A point outside every box, or a box in another dimension, gives FULL.
        assertEquals(LootPolicy.FULL, data.policyAt(Level.f_46428_, new BlockPos(21, 5, 5)));
        assertEquals(LootPolicy.FULL, data.policyAt(Level.f_46429_, new BlockPos(1, 1, 1)));
        // A VANILLA region counts as disabled for loot.
        assertTrue(data.isDisabledAt(Level.f_46428_, new BlockPos(0, 0, 0)));
    }

    @Test
    void regionTagWithoutPolicyLoadsAsVanilla() {
        var box = RegionBox.fromCorners("x", Level.f_46429_, new BlockPos(1, 2, 3), new BlockPos(0, 0, 0), LootPolicy.FULL);
        var tag = box.toTag();
        // Writing a box to a tag and reading it back gives an equal box.
        assertEquals(box, RegionBox.fromTag(tag));
        tag.m_128473_("policy");
        // A missing policy key loads as VANILLA, not the FULL used outside regions.
        assertEquals(LootPolicy.VANILLA, RegionBox.fromTag(tag).policy());
    }
}
