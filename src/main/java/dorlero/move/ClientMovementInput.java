/*
 * Turns jump and sneak key presses into movement requests for the server. Each key input event
 * compares both keys with their state from the previous event, so a held key fires only on its
 * first press. A fresh jump sends a detach request while ClientCameraTilt reports active.
 * Otherwise it sends a jump-tap request when m_20096_ is false and MOONWALK is held. Sneak presses
 * feed either a double-tap SHUNPO request or a single-press slide request.
 */
package dorlero.move;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientMovementInput {
    private static boolean prevJump = false;
    private static boolean prevShift = false;
    private static long lastShiftPressTick = -100;

    @SubscribeEvent
    public static void onKey(InputEvent.Key e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91073_ == null) return;

        long tick = mc.f_91073_.m_46467_();
        boolean nowJump = mc.f_91066_.f_92089_.m_90857_();
        if (nowJump && !prevJump) {
            if (ClientCameraTilt.isActive()) {
                MovementNetwork.sendToServer(new MovementNetwork.C2S_WallwalkDetach());
            } else if (!p.m_20096_() && MovementSkills.clientHas(MovementIds.MOONWALK)) {
                MovementNetwork.sendToServer(new MovementNetwork.C2S_JumpTap());
            }
        }
        prevJump = nowJump;

        boolean nowShift = mc.f_91066_.f_92090_.m_90857_();
        if (nowShift && !prevShift) {
            // Example: presses at world ticks 200 and 205 differ by 5, which is at most 6, so the
            // request goes out. Resetting the stamp to -100 makes a third quick press start a new
            // pair instead of firing again.
            if (tick - lastShiftPressTick <= 6 && p.m_20096_() && MovementSkills.clientHas(MovementIds.SHUNPO)) {
                MovementNetwork.sendToServer(new MovementNetwork.C2S_ShunpoReq());
                lastShiftPressTick = -100;
            } else {
                // A press that does not complete a double tap records its tick for the next check
                // and may also send a slide request on its own.
                lastShiftPressTick = tick;
                if (p.m_20096_() && p.m_20142_() && MovementSkills.clientHas(MovementIds.GROUNDSLIDE)) {
                    MovementNetwork.sendToServer(new MovementNetwork.C2S_SlideReq());
                }
            }
        }
        prevShift = nowShift;
    }

}
