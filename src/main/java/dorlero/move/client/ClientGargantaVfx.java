/*
 * Spawns particle rings for gate events received from the server. onGateVfx queues a ring with its
 * centre, plane normal, kind and lifetime. The end-of-tick handler counts each ring down and
 * removes it once its count reaches zero. Otherwise it emits one ring of particles in the plane
 * set by the normal. Because the count drops before the check, an opening ring emits on 7 ticks
 * and a closing one on 2.
 */
package dorlero.move.client;

import dorlero.move.MovementNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientGargantaVfx {

    private ClientGargantaVfx() {}

    private static final class Ring {
        final UUID owner;
        final Vec3 pos; final Vec3 n;     // 法线定位平面
        final boolean entrance; final boolean opening; final float scale; int ticks;
        Ring(UUID o, Vec3 p, Vec3 n, boolean opening, boolean entrance, float scale, int life) {
            this.owner = o; this.pos = p; this.n = n.m_82541_();
            this.opening = opening; this.entrance = entrance; this.scale = scale; this.ticks = life;
        }
    }

    private static final List<Ring> RINGS = new ArrayList<>();

    // 接收门事件
    public static void onGateVfx(MovementNetwork.S2C_GateVfx m) {
        // 环的存活 tick：打开 8，关闭 3
        int life = m.open ? 8 : 3;
        RINGS.add(new Ring(m.who, m.pos, m.normal, m.open, m.entrance, m.scale, life));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        Iterator<Ring> it = RINGS.iterator();
        while (it.hasNext()) {
            Ring r = it.next();
            // The iterator's remove is used so expired rings can be dropped during the walk
            // without a concurrent-modification failure.
            if (--r.ticks <= 0) { it.remove(); continue; }

            // 绘制一个沿着平面的圆环
            Vec3 n = r.n;
            // 构造切平面基
            Vec3 any = Math.abs(n.f_82480_) < 0.9 ? new Vec3(0,1,0) : new Vec3(1,0,0);
            Vec3 u = n.m_82537_(any).m_82541_();
            Vec3 v = n.m_82537_(u).m_82541_();

            // Entrance rings are drawn at 0.9 of the scale and exits at the full scale; for
            // example, scale 2 gives radius 1.8 for an entrance.
            double base = r.entrance ? 0.9 : 1.0;
            double radius = base * r.scale;
            // 30 points spaced 12 degrees apart around the ring.
            int pts = 30;
            for (int i = 0; i < pts; i++) {
                double a = (Math.PI * 2.0) * i / pts;
                Vec3 edge = r.pos.m_82549_(u.m_82490_(Math.cos(a) * radius)).m_82549_(v.m_82490_(Math.sin(a) * radius));
                // 外环主粒子
                mc.f_91073_.m_7106_(ParticleTypes.f_123745_, edge.f_82479_, edge.f_82480_, edge.f_82481_, 0, 0, 0);
                // 打开显示吸入，关闭显示吐出
                double dir = r.opening ? -1.0 : 1.0;
                // Inner particles sit at 55% of the radius, 0.5 radians ahead of their outer
                // point, and drift along the normal at 0.03 per tick in the direction dir gives.
                Vec3 inner = r.pos.m_82549_(u.m_82490_(Math.cos(a + 0.5) * radius * 0.55)).m_82549_(v.m_82490_(Math.sin(a + 0.5) * radius * 0.55));
                mc.f_91073_.m_7106_(ParticleTypes.f_123760_, inner.f_82479_, inner.f_82480_, inner.f_82481_, n.f_82479_ * 0.03 * dir, n.f_82480_ * 0.03 * dir, n.f_82481_ * 0.03 * dir);
                // 偶发点缀粒子
                if (((i + r.ticks) % 5) == 0) {
                    Vec3 sp = r.pos.m_82549_(u.m_82490_(Math.cos(a + 1.1) * radius * 0.9)).m_82549_(v.m_82490_(Math.sin(a + 1.1) * radius * 0.9));
                    mc.f_91073_.m_7106_(mc.f_91073_.f_46441_.m_188499_() ? ParticleTypes.f_123785_ : ParticleTypes.f_123784_, sp.f_82479_, sp.f_82480_, sp.f_82481_, 0, 0.0025, 0);
                }
            }
        }
    }
}
