/*
 * Lets a player free a jailed player by right-clicking them while holding the release talisman.
 * The handler runs at highest priority and only on the server, when both the actor and the target
 * are server players. It drops the target's entry from CaptureJailData and clears the same effects
 * the timed release clears. It then messages both players, uses up one talisman and cancels the
 * event so no other interaction follows. If the target is not jailed, the actor gets an action-bar
 * notice and keeps the item.
 */
package com.brarilin.dorlero.capture;

import com.brarilin.dorlero.init.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Item-based release: right-click a jailed player with the Jailbreaker Seal
 * to instantly remove them from the jail.
 */
@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaptureReleaseEvents {

    private CaptureReleaseEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract e) {
        if (e.getLevel().m_5776_()) return;
        if (!(e.getTarget() instanceof ServerPlayer target)) return;
        if (!(e.getEntity() instanceof ServerPlayer actor)) return;

        ItemStack held = actor.m_21120_(e.getHand());
        // Empty or wrong items return before any jail data is loaded.
        if (held.m_41619_() || !held.m_150930_(ModItems.PRISON_RELEASE_TALISMAN.get())) return;

        // Check if target is jailed
        MinecraftServer server = actor.f_8924_;
        CaptureJailData jailData = CaptureJailData.get(server);
        // The true flag shows this as an action-bar message, not chat. Returning here leaves the
        // talisman unconsumed and the event uncancelled.
        if (!jailData.isJailed(target)) {
            actor.m_5661_(Component.m_237113_("This player is not currently jailed.")
                .m_130938_(s -> s.m_131140_(ChatFormatting.GRAY)), true);
            return;
        }

        // Release the target
        jailData.release(target.m_20148_());

        // Clean up debuffs
        target.m_21195_(MobEffects.f_19597_);
        target.m_21195_(MobEffects.f_19599_);
        target.m_21195_(MobEffects.f_19613_);
        target.m_21195_(MobEffects.f_19610_);
        CaptureJailData.clearJailJjkEffects(target);

        // Feedback
        actor.m_5661_(
            Component.m_237113_("You are freed ")
                .m_7220_(Component.m_237113_(target.m_36316_().getName())
                    .m_130938_(s -> s.m_131140_(ChatFormatting.GOLD).m_131136_(true)))
                .m_7220_(Component.m_237113_(" from captivity."))
                .m_130938_(s -> s.m_131140_(ChatFormatting.AQUA)),
            false
        );

        target.m_5661_(
            Component.m_237113_("You have been freed from captivity by ")
                .m_7220_(Component.m_237113_(actor.m_36316_().getName())
                    .m_130938_(s -> s.m_131140_(ChatFormatting.AQUA).m_131136_(true)))
                .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)),
            false
        );

        // Consume the item
        held.m_41774_(1);

        // Prevent other interactions
        e.setCanceled(true);
    }
}
