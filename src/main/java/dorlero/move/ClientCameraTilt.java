/*
 * Keeps a per-player camera roll on the client. Callers record whether a player's roll override is
 * active and what its target angle is. On every camera-angle computation, the event handler moves
 * the local player's current roll toward that target, stores the result and adds it to the event's
 * roll. Three concurrent maps keyed by player UUID hold this shared state. The no-argument
 * overloads look up the local player first and fall back to inactive or zero roll when there is
 * none.
 */
package dorlero.move;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientCameraTilt {
    private ClientCameraTilt() {}

    private static final Map<UUID, Boolean> ACTIVE = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> TARGET_ROLL = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> CURRENT_ROLL = new ConcurrentHashMap<>();

    /** 将指定玩家的翻滚角与状态更新 */
    public static void setRollFor(UUID who, boolean active, float rollDeg) {
        ACTIVE.put(who, active);
        // An inactive player gets a target of 0, so the per-frame step in onAngles carries the
        // roll back toward level instead of holding the last angle.
        TARGET_ROLL.put(who, active ? rollDeg : 0F);
    }

    /** 更新“本客户端玩家”的翻滚 */
    public static void setWallrunRoll(boolean active, float rollDeg) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer me = mc.f_91074_;
        if (me != null) {
            setRollFor(me.m_20148_(), active, rollDeg);
        }
    }

    /** 指定玩家是否处于翻滚接管中 */
    public static boolean isActive(UUID who) {
        // Boolean.TRUE.equals treats a player with no entry as inactive instead of failing on a
        // null unbox.
        return Boolean.TRUE.equals(ACTIVE.get(who));
    }

    /** 指定玩家当前屏幕roll（插值后） */
    public static float getRoll(UUID who) {
        return CURRENT_ROLL.getOrDefault(who, 0f);
    }

    /** 仅查询“本客户端玩家”状态 */
    public static boolean isActive() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer me = mc.f_91074_;
        return me != null && isActive(me.m_20148_());
    }

    /** 仅查询“本客户端玩家”当前roll */
    public static float getRoll() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer me = mc.f_91074_;
        return me != null ? getRoll(me.m_20148_()) : 0f;
    }

    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer me = mc.f_91074_;
        if (me == null) return;

        UUID id = me.m_20148_();

        // 平滑插值到目标 roll
        float cur = CURRENT_ROLL.getOrDefault(id, 0f);
        float tgt = TARGET_ROLL.getOrDefault(id, 0f);
        float next = Mth.m_14179_(0.24f, cur, tgt);
        // The stepped value is written back so the next frame starts from it; without this store
        // every frame would start again from the same value and the tilt would never advance.
        CURRENT_ROLL.put(id, next);

        // The tilt is added on top of whatever roll the event already carries rather than
        // replacing it.
        e.setRoll(e.getRoll() + next);
    }
}
