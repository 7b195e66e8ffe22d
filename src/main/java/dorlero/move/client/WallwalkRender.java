/*
 * Tilts a player's rendered model onto a wall while ClientCameraTilt reports that player as
 * active. The Pre handler finds a horizontal wall normal by short ray casts, or derives one from
 * the camera roll. It then pushes a pose, nudges the model toward the wall and rotates it, and the
 * Post handler pops that pose using the shared pushed flag.
 */
package dorlero.move.client;

import dorlero.move.ClientCameraTilt;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WallwalkRender {
    private WallwalkRender() {}

    /** Set when the Pre handler pushed a pose, which the Post handler then pops. */
    private static boolean pushed;

    /**
     * Rotate ONLY the player model into the wall plane while keeping camera/level unchanged.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre e) {
        final Player p = e.getEntity();
        if (!ClientCameraTilt.isActive(p.m_20148_())) return;

        final double SCAN = 0.7;

        final Level level = p.m_9236_();
        final Vec3 eye = new Vec3(p.m_20185_(), p.m_20188_(), p.m_20189_());
        final Vec3[] dirs = new Vec3[]{
                new Vec3( 1, 0, 0),
                new Vec3(-1, 0, 0),
                new Vec3( 0, 0, 1),
                new Vec3( 0, 0,-1)
        };

        Vec3 wallNormal = null;

        // Directions are tried in the order +x, -x, +z, -z, and the first side face hit within
        // SCAN blocks of the eye wins.
        for (Vec3 d : dirs) {
            Vec3 to = eye.m_82549_(d.m_82490_(SCAN));
            BlockHitResult res = level.m_45547_(
                    new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)
            );
            if (res.m_6662_() == HitResult.Type.BLOCK) {
                Direction face = res.m_82434_();
                // Floor and ceiling hits are skipped, so only vertical faces can set the normal.
                if (!face.m_122434_().m_122478_()) {
                    wallNormal = new Vec3(face.m_122429_(), 0, face.m_122431_()); // outward normal
                    // The normal has to point from the wall back toward the player. Scanning +x
                    // normally hits a face with normal (-1,0,0), whose dot with d is -1, so it is
                    // kept; a normal pointing along the scan is flipped.
                    if (wallNormal.m_82526_(d) > 0) wallNormal = wallNormal.m_82490_(-1);
                    break;
                }
            }
        }

        // With no wall in reach, the roll sign picks a side: a roll of 0 or above uses the
        // camera's right vector, and a negative roll uses its left.
        if (wallNormal == null) {
            float roll = ClientCameraTilt.getRoll(p.m_20148_());
            Vec3 camFwd = p.m_20154_().m_82541_();
            // Camera Right = Forward rotated by -90 degrees around Y axis.
            Vec3 camRight = new Vec3(camFwd.f_82481_, 0, -camFwd.f_82479_).m_82541_();
            
            wallNormal = (roll >= 0.0f) ? camRight : camRight.m_82490_(-1);
        }

        Vec3 up = new Vec3(0, 1, 0);
        Vec3 axis = wallNormal.m_82537_(up);

        double axisLen = axis.m_82553_();
        // When the player looks straight up or down, the right vector has no horizontal part and
        // the axis collapses. This return comes before the push, so Post pops nothing.
        if (axisLen < 1e-6) return;

        float ax = (float) (axis.f_82479_ / axisLen);
        float ay = (float) (axis.f_82480_ / axisLen);
        float az = (float) (axis.f_82481_ / axisLen);

        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        pushed = true;

        // Shift the model toward the wall before rotating
        final float NUDGE = 0.12F;
        // For a wall on the +x side the normal is (-1,0,0), which gives a shift of +0.12 on x,
        // toward the wall.
        pose.m_85837_(-wallNormal.f_82479_ * NUDGE, 0, -wallNormal.f_82481_ * NUDGE);

        // Rotate the model so player's up becomes the wall normal
        pose.m_252781_(new Quaternionf().fromAxisAngleRad(ax, ay, az, (float) Math.toRadians(-90.0)));
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post e) {
        if (!pushed) return;
        pushed = false;
        e.getPoseStack().m_85849_();
    }
}
