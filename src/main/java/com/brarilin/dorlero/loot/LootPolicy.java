package com.brarilin.dorlero.loot;

/**
 * Regions store the constant name and read it back with valueOf, so renaming a constant breaks
 * saved regions.
 */
public enum LootPolicy {
    VANILLA,    // loot OFF (block vanilla)
    LOOT_ONLY,          // loot ON, heads OFF
    HEAD_ONLY,          // heads ON, loot OFF
    FULL,               // everything ON
}
