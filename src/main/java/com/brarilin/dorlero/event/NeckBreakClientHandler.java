/*
 * Client-side visuals for the neck-break effect: each end-of-tick pass for the local player picks
 * a random ±90° roll while the effect is active and clears it once the effect ends. The
 * camera-angle handler adds that roll to the first-person view, and the render handler rotates the
 * player model by it. Both read the map filled by the tick handler, so no roll shows until that
 * handler has run.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.init.ModEffects;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NeckBreakClientHandler {
    private NeckBreakClientHandler() {}

    // Store a side chosen once-per-player while the effect is active.
    private static final Map<UUID, Float> ROLL_BY_PLAYER = new HashMap<>();
    private static final Random RNG = new Random();

    @SubscribeEvent
    public static void onClientPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick at the END phase.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof LocalPlayer p)) return;
        if (!p.level().isClientSide) return;

        boolean has = p.hasEffect(ModEffects.NECK_BREAK.get());
        UUID id = p.getUUID();

        if (has) {
            // Rolled only once per application, so the side stays fixed until the effect wears
            // off.
            if (!ROLL_BY_PLAYER.containsKey(id)) {
                // Pick a side once for this "neck break event".
                // Tilt ~90deg so it reads clearly as "broken neck".
                float roll = RNG.nextBoolean() ? 90f : -90f;
                ROLL_BY_PLAYER.put(id, roll);
            }
        } else {
            // Allow re-roll on next application.
            ROLL_BY_PLAYER.remove(id);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer lp = mc.player;
        if (lp == null) return;

        Float roll = ROLL_BY_PLAYER.get(lp.getUUID());
        if (roll == null) return;

        // ONLY camera roll (first-person feel).
        e.setRoll(e.getRoll() + roll);
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre e) {
        Player p = e.getEntity();
        Float roll = ROLL_BY_PLAYER.get(p.getUUID());
        if (roll == null) return;

        // ONLY body/model roll (third-person feel).
        PoseStack ps = e.getPoseStack();
        // Rotates the whole model pose around the Z axis before the player is drawn.
        ps.mulPose(Axis.ZP.rotationDegrees(roll));
    }
}
