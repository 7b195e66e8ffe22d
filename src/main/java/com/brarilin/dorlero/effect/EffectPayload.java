/*
 * Mutable record of one effect to apply: id, level, duration, chance, side (self or target),
 * cooldown and last trigger time, converted to and from NBT compounds. toTag clamps values and
 * leaves out cd and last_proc while unset, and fromTag falls back to the field defaults for
 * missing keys. readAll reads the effects list, or migrates the old top-level keys into a
 * one-entry list in place; writeAll replaces the list.
 */
package com.brarilin.dorlero.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class EffectPayload {
    public String  id;
    public int     level    = 0;
    public int     duration = 200;
    public double  chance   = 1.0;
    public String  applyTo  = "target"; // self | target
    public int     cd       = 0;
    public long    lastProc = -1L;

    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("effect_id", id);
        t.m_128405_("level", Math.max(0, level));
        t.m_128405_("duration", Math.max(1, duration));
        // Chance is clamped into 0..1, so 1.5 is stored as 1.0 and -0.2 as 0.0.
        t.m_128347_("chance", Math.max(0.0, Math.min(1.0, chance)));
        // Any value other than self, in any letter case, is stored as target.
        t.m_128359_("apply_to", "self".equalsIgnoreCase(applyTo) ? "self" : "target");
        if (cd > 0) t.m_128405_("cd", cd);
        if (lastProc >= 0) t.m_128356_("last_proc", lastProc);
        return t;
    }
    public static EffectPayload fromTag(CompoundTag t) {
        EffectPayload p = new EffectPayload();
        p.id       = t.m_128461_("effect_id");
        p.level    = t.m_128441_("level")    ? t.m_128451_("level")    : 0;
        p.duration = t.m_128441_("duration") ? t.m_128451_("duration") : 200;
        p.chance   = t.m_128441_("chance")   ? t.m_128459_("chance") : 1.0;
        p.applyTo  = t.m_128441_("apply_to") ? t.m_128461_("apply_to") : "target";
        p.cd       = t.m_128441_("cd")       ? t.m_128451_("cd") : 0;
        p.lastProc = t.m_128441_("last_proc")? t.m_128454_("last_proc") : -1L;
        return p;
    }
    public static List<EffectPayload> readAll(CompoundTag root) {
        List<EffectPayload> out = new ArrayList<>();
        // 9 = list tag, 10 = compound tag
        if (root.m_128425_("effects", 9)) {
            // Entries are read as compounds, type 10.
            ListTag list = root.m_128437_("effects", 10);
            for (int i = 0; i < list.size(); i++) out.add(fromTag(list.m_128728_(i)));
        } else if (root.m_128441_("effect_id")) {
            // migrate the old single-effect layout into the "effects" list
            EffectPayload p = fromTag(root);
            out.add(p);
            ListTag list = new ListTag();
            list.add(p.toTag());
            // Removing the old keys and adding the list means the next read of this root takes the
            // list branch, so readAll can change the tag it is given.
            for (String k : new String[]{"effect_id","level","duration","chance","apply_to","cd","last_proc"}) {
                root.m_128473_(k);
            }
            root.m_128365_("effects", list);
        }
        return out;
    }

    public static void writeAll(CompoundTag root, List<EffectPayload> payloads) {
        ListTag list = new ListTag();
        // Overwrites any existing effects list rather than appending to it.
        for (EffectPayload p : payloads) list.add(p.toTag());
        root.m_128365_("effects", list);
    }
}
