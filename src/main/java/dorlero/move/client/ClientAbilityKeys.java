/*
 * Polls the mod's key bindings at the end of each client tick while a player and a level exist,
 * and turns them into server packets. Tap keys are drained with while loops, so every press queued
 * since the last tick sends one packet. The shadow melt and garganta keys are tracked as held
 * states instead. They send a begin packet on the first tick held and an end packet on the first
 * tick released. The current mark slot lives here and is attached to every place and warp request.
 */
package dorlero.move.client;

import dorlero.move.MovementNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
final class ClientAbilityKeys {

    private ClientAbilityKeys() {}

    static final class Keys {
        /**
         * Every binding below shares this category label.
         */
        private static final String CAT = "Ability Unlocker";

        // —— 沙塑 —— //
        static final KeyMapping SAND_PRIMARY   = new KeyMapping("Sand Mastery: Surf (Dash)", GLFW.GLFW_KEY_X, CAT);
        static final KeyMapping SAND_SECONDARY = new KeyMapping("Sand Mastery: Lift (Charge)", GLFW.GLFW_KEY_C, CAT);
        static final KeyMapping MARK_PLACE  = new KeyMapping("Place Mark (slot)", GLFW.GLFW_KEY_V, CAT);
        static final KeyMapping MARK_WARP   = new KeyMapping("Warp to Mark (slot)", GLFW.GLFW_KEY_B, CAT);
        static final KeyMapping MARK_CYCLE  = new KeyMapping("Cycle Mark Slot", GLFW.GLFW_KEY_N, CAT);
        static final KeyMapping KUNAI_THROW = new KeyMapping("Kunai Throw", GLFW.GLFW_KEY_G, CAT);
        static final KeyMapping KUNAI_WARP  = new KeyMapping("Kunai Warp", GLFW.GLFW_KEY_H, CAT);
        static final KeyMapping SHADOW_MELT = new KeyMapping("Shadow Melt (Hold)", GLFW.GLFW_KEY_Z, CAT);
        static final KeyMapping GARGANTA    = new KeyMapping("Garganta", GLFW.GLFW_KEY_Q, CAT);
        static final KeyMapping FROSTWAKE_DASH = new KeyMapping("Frostwake: Dash", GLFW.GLFW_KEY_R, CAT);
    }

    /**
     * The mark slot stays client-side, starting at 1, and reaches the server only inside place and
     * warp requests.
     */
    private static int CURRENT_MARK_SLOT = 1;
    private static boolean gargHolding = false;
    private static boolean meltHolding = false;
    private static boolean liftHold    = false;
    private static boolean lastJump    = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (p == null || level == null) return;

        // —— Mark/Kunai ——  //
        while (Keys.MARK_CYCLE.m_90859_()) {
            // (slot % 3) + 1 maps 1 to 2, 2 to 3 and 3 to 1, so the slot always stays within 1 to
            // 3.
            CURRENT_MARK_SLOT = (CURRENT_MARK_SLOT % 3) + 1;
            p.m_5661_(Component.m_237113_("Mark slot: " + CURRENT_MARK_SLOT), true);
        }
        while (Keys.FROSTWAKE_DASH.m_90859_()) {
            MovementNetwork.sendToServer(new MovementNetwork.C2S_FrostwakeDash());
        }
        while (Keys.MARK_PLACE.m_90859_()) {
            MovementNetwork.sendToServer(new MovementNetwork.C2S_MarkPlace(CURRENT_MARK_SLOT));
        }
        while (Keys.MARK_WARP.m_90859_()) {
            MovementNetwork.sendToServer(new MovementNetwork.C2S_MarkWarp(CURRENT_MARK_SLOT));
        }
        while (Keys.KUNAI_THROW.m_90859_()) {
            Vec3 look = p.m_20154_().m_82541_();
            // Each throw sends a new Vec3 built from the components of the player's look
            // direction.
            MovementNetwork.sendToServer(new MovementNetwork.C2S_KunaiThrow(new Vec3(look.f_82479_, look.f_82480_, look.f_82481_)));
        }
        while (Keys.KUNAI_WARP.m_90859_()) {
            MovementNetwork.sendToServer(new MovementNetwork.C2S_KunaiWarp());
        }

        // ===== 其它技能 =====
        boolean wantMeltHold = Keys.SHADOW_MELT.m_90857_();
        // The held flag makes begin and end alternate, so releasing without a prior begin sends
        // nothing.
        if (wantMeltHold && !meltHolding) { meltHolding = true; MovementNetwork.sendToServer(new MovementNetwork.C2S_ShadowMeltBegin()); }
        if (!wantMeltHold && meltHolding) { meltHolding = false; MovementNetwork.sendToServer(new MovementNetwork.C2S_ShadowMeltEnd()); }

        // The hold counts only while the key is down and p.m_6144_() is true; losing either
        // condition sends the release packet.
        boolean wantGargHold = Keys.GARGANTA.m_90857_() && p.m_6144_();
        if (wantGargHold && !gargHolding) { gargHolding = true; MovementNetwork.sendToServer(new MovementNetwork.C2S_GargantaStart()); }
        if (!wantGargHold && gargHolding) { gargHolding = false; MovementNetwork.sendToServer(new MovementNetwork.C2S_GargantaRelease()); }

        // Queued presses are always drained here, even when they start a hold. The quick request
        // is sent only when m_6144_ is false, so a press that starts a hold does not also send a
        // quick request.
        while (Keys.GARGANTA.m_90859_()) {
            if (!p.m_6144_()) MovementNetwork.sendToServer(new MovementNetwork.C2S_GargantaQuick());
        }
    }

}
