/*
 * Cancels the actions of players for whom LootSessionManager.isGhost returns true, using static
 * Forge event handlers on the FORGE bus. It blocks attacks and item, block and entity
 * interactions. It also keeps projectiles and area effect clouds whose m_19749_ returns a ghost
 * from joining the level, and cancels impacts of such projectiles. Finally it cancels damage
 * traced back to a ghost through the damage source. Every handler runs at HIGHEST priority and
 * only acts when the relevant entity is a ServerPlayer.
 */
package com.brarilin.dorlero.loot;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GhostProtectionHandler {
    private GhostProtectionHandler() {}

    // Ghosts can't attack
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntity(AttackEntityEvent e) {
        // Only ServerPlayer instances are checked, so non-player attackers and any other player
        // type pass through untouched.
        if (e.getEntity() instanceof ServerPlayer sp) {
            if (LootSessionManager.isGhost(sp)) {
                e.setCanceled(true);
            }
        }
    }

    // Ghost doesn’t use items / right-click stuff
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        if (e.getEntity() instanceof ServerPlayer sp && LootSessionManager.isGhost(sp)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (e.getEntity() instanceof ServerPlayer sp && LootSessionManager.isGhost(sp)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        if (e.getEntity() instanceof ServerPlayer sp && LootSessionManager.isGhost(sp)) {
            e.setCanceled(true);
        }
    }

    // Block projectiles fired by ghosts (arrows, tridents, etc.)
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinWorld(EntityJoinLevelEvent e) {
        Entity ent = e.getEntity();

        // Cancelling the join keeps the projectile out of the level, so the impact and damage
        // handlers below act only on projectiles that still got in.
        if (ent instanceof Projectile proj
                && proj.m_19749_() instanceof ServerPlayer sp
                && LootSessionManager.isGhost(sp)) {
            e.setCanceled(true);
            return;
        }

        // Cancel Lingering Potions spawned by ghost
        if (ent instanceof AreaEffectCloud cloud
                && cloud.m_19749_() instanceof ServerPlayer owner
                && LootSessionManager.isGhost(owner)) {
            // The same rule applies to an AreaEffectCloud whose m_19749_ returns a ghost
            // ServerPlayer.
            e.setCanceled(true);
            return;
        }
    }

    // Backup: if a ghost projectile somehow still impacts, drop it
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onProjectileImpact(ProjectileImpactEvent e) {
        Entity ent = e.getEntity();
        if (ent instanceof Projectile proj
                && proj.m_19749_() instanceof ServerPlayer sp
                && LootSessionManager.isGhost(sp)) {
            // Besides cancelling the impact, m_146870_ is called on the projectile entity itself.
            e.setCanceled(true);
            ent.m_146870_();
        }
    }

    // Final safety net: if something still tries to deal damage because of a ghost,
    // cancel it here.
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onLivingDamage(LivingDamageEvent e) {
        // receiveCanceled lets this handler run even when another listener has already cancelled
        // the event; cancelling it again changes nothing.
        DamageSource src = e.getSource();
        // A null source leaves the event untouched.
        if (src == null) return;

        // Direct player hit
        Entity attacker = src.m_7639_();
        // Checks the entity from m_7639_ first. A ghost there cancels the damage whatever
        // delivered it.
        if (attacker instanceof ServerPlayer sp && LootSessionManager.isGhost(sp)) {
            e.setCanceled(true);
            return;
        }

        // Projectile damage
        Entity direct = src.m_7640_();
        // Otherwise it checks the entity from m_7640_. A projectile or AreaEffectCloud whose
        // m_19749_ returns a ghost also cancels, which covers damage where m_7639_ is not the
        // ghost player.
        if (direct instanceof Projectile proj
                && proj.m_19749_() instanceof ServerPlayer owner
                && LootSessionManager.isGhost(owner)) {
            e.setCanceled(true);
            return;
        }

        // Lingering potion damage / clouds
        if (direct instanceof AreaEffectCloud cloud
                && cloud.m_19749_() instanceof ServerPlayer owner2
                && LootSessionManager.isGhost(owner2)) {
            e.setCanceled(true);
        }
    }
}
