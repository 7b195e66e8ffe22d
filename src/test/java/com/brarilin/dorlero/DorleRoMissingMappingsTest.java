/*
 * Checks how saved items with lost ids are remapped on load. A player is saved with a vial and a
 * crystal shard, and the player data file is edited so their ids become dorlero:dilution_agent and
 * dorlero:gone_item. On rejoin, the first loads as a high vial with its tag kept and the second is
 * dropped.
 */
package com.brarilin.dorlero;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

class DorleRoMissingMappingsTest {
    @Test
    void aSavedDilutionAgentLoadsAsAHighVialAndOtherLostIdsAreDropped() throws Exception {
        TestHost h = new TestHost();
        h.run("join VmmOp op", "/cwe vial give VmmOp minecraft:speed 1 30", "/give VmmOp dorlero:crystal_shard", "leave");
        // The data file is named by the UUID derived from "OfflinePlayer:" plus the name, which is
        // how offline-mode player UUIDs are formed.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:VmmOp".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        File f = h.console.server().worldDir().resolve("playerdata/" + id + ".dat").toFile();
        CompoundTag saved = NbtIo.read(f);
        ListTag inv = saved.m_128437_("Inventory", 10);
        inv.getCompound(0).putString("id", "dorlero:dilution_agent");
        inv.getCompound(1).putString("id", "dorlero:gone_item");
        NbtIo.write(saved, f);
        String out = h.out("join VmmOp", "inv");
        // Level 1 and 30 seconds are stored as amp 0 and dur 600 (30 × 20 ticks), and the stack is
        // still in slot 0.
        assertTrue(out.contains("[inv] 0*: 1 dorlero:potion_vial_high \"Vial I (Speed)\" {cwe_vial:{id:\"minecraft:speed\",amp:0,dur:600}}"), out);
        assertFalse(out.contains("[inv] 1:"), out);
    }
}
