/* Stand-in for Minecraft's DamageSources, written from the mod's calls. */
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The game's damage types the host uses, and sources made from them. */
public class DamageSources {
    /**
     * These types are built here, apart from any registry; Minecraft's DamageSources looks its
     * types up in the level's damage type registry.
     */
    private final DamageType magic = type("magic", false);
    private final DamageType fall = type("fall", false);
    private final DamageType playerAttack = type("player_attack", false);
    private final DamageType genericKill = type("generic_kill", true);

    private static DamageType type(String name, boolean bypassesInvulnerability) {
        return new DamageType(new ResourceLocation(name), name, bypassesInvulnerability);
    }

    private DamageSource source(DamageType type, Entity direct, Entity causing) { return new DamageSource(type, direct, causing); }

    // magic
    public DamageSource m_269425_() { return source(magic, null, null); }

    public DamageSource fall() { return source(fall, null, null); }

    public DamageSource playerAttack(Player p) { return source(playerAttack, p, p); }

    public DamageSource genericKill() { return source(genericKill, null, null); }
}
