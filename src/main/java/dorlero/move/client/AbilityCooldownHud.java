/*
 * Draws cooldown indicators beside the hotbar. push records a key's end tick and total length, and
 * clear drops it. After the hotbar draws, the overlay handler removes finished entries and stacks
 * one star icon per remaining key upward from the hotbar's left edge. Each star has eight spokes
 * that light one by one as the cooldown passes. The map keeps insertion order, so the first key
 * pushed sits lowest, and pushing an existing key again updates it in place.
 */
package dorlero.move.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AbilityCooldownHud {
    private AbilityCooldownHud() {}

    /**
     * end is the tick at which the cooldown finishes, and total is its length in ticks, which
     * serves as the progress denominator.
     */
    private static final class Entry {
        long end;
        int total;
    }
    private static final Map<String, Entry> ACTIVE = new LinkedHashMap<>();

    // --- 版式 ---
    private static final int OFFSET_X = 18;
    private static final int OFFSET_Y_FROM_BOTTOM = 28;
    private static final int BOX = 16;
    private static final int PAD = 2;

    // --- 配色（ARGB） ---
    private static final int COL_OUTLINE  = 0xAA000000; // 外边框
    private static final int COL_BG       = 0x66000000; // 背景
    private static final int COL_ON       = 0xFF6FC3FF; // 已启
    private static final int COL_OFF      = 0x55333333; // 未启
    private static final int COL_CENTER   = 0xCCFFFFFF; // 中心点
    private static final int COL_GLOW     = 0x226FC3FF; // 中心柔光

    // 星型线段数量
    private static final int SPOKES = 8;

    public static void push(String key, int total, long serverNow) {
        Entry e = new Entry();
        // total is raised to at least 1 so drawStar never divides by zero. end uses the raw total,
        // so a zero or negative total ends at serverNow or earlier and is pruned on the next draw
        // once the level's tick reaches it.
        e.total = Math.max(1, total);
        e.end = serverNow + total;
        ACTIVE.put(key, e);
    }
    public static void clear(String key) { ACTIVE.remove(key); }

    @SubscribeEvent
    public static void onHud(RenderGuiOverlayEvent.Post e) {
        // The event comes after every HUD part; the stars are drawn once, after the hotbar.
        if (e.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        // Returns before touching the window or the player when nothing is cooling down.
        if (ACTIVE.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91268_() == null || mc.f_91066_.f_92063_) return; // 无窗口或F1隐藏Hud时不渲染

        LocalPlayer p = mc.f_91074_;
        if (p == null) return;

        // Expiry is judged against this level's m_46467_ value, so the serverNow given to push
        // must be on the same scale.
        long now = p.m_9236_().m_46467_();

        // 移除已结束
        ACTIVE.entrySet().removeIf(en -> now >= en.getValue().end);
        if (ACTIVE.isEmpty()) return;

        GuiGraphics gg = e.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        // hotbar 左上角大致位置
        int hotbarX = sw / 2 - 91;
        int hotbarY = sh - 22;

        // 放到 hotbar 左侧外，直接“贴边”
        int baseX = hotbarX - BOX - 4;     // 左偏移，再加更小间隙
        // (22 - 16) / 2 = 3 centres the 16-pixel box vertically against the 22-pixel hotbar.
        int baseY = hotbarY + (22 - BOX) / 2; // 垂直与 hotbar 轻对齐

        int idx = 0;
        for (Entry entry : ACTIVE.values()) {
            // Each later entry moves up by BOX + PAD = 18 pixels, so the third star sits 36 pixels
            // above the first.
            drawStar(gg, baseX, baseY - idx * (BOX + PAD), entry, now);
            idx++;
        }
    }

    // 画简易星型：发射状短杠进度
    private static void drawStar(GuiGraphics gg, int x, int y, Entry e, long now) {
        // Remaining time is floored at 0 so that progress never exceeds 1 for an entry past its
        // end.
        float remaining = Math.max(0, e.end - now);
        float prog = 1f - (remaining / (float)e.total);        // 0→1
        // Example: total 100 with 40 ticks left gives prog 0.6, and 0.6 × 8 = 4.8 rounds to 5 lit
        // spokes; the clamps keep the count within 0 to 8.
        int on = Math.min(SPOKES, Math.max(0, Math.round(prog * SPOKES))); // 亮起的条数

        // 中心
        int cx = x + BOX / 2;
        int cy = y + BOX / 2;
        // 柔光
        int glow = 0x146FC3FF;
        if (glow != 0) {
            gg.m_280509_(cx - 3, cy - 3, cx + 3, cy + 3, glow);
        }

        // 画8根短杠（N,NE,E,SE,S,SW,W,NW）
        // 每根：2像素宽 * 5像素长
        int L = 5; // 杠长
        int W = 2; // 杠宽

        // Spokes light in index order, starting at north and going clockwise, because every index
        // below on is lit.
        for (int i = 0; i < SPOKES; i++) {
            int col = (i < on) ? COL_ON : COL_OFF;
            // 依扇区绘制
            // 这里用纯像素拼：上下左右实线，四个斜向用 2x2 “阶梯”近似
            switch (i) {
                // Straight spokes start 2 pixels from the centre, leaving a gap around the centre
                // dot.
                case 0 -> fillCenterRect(gg, cx - W / 2, cy - 2 - L, W, L, col);                 // N
                case 1 -> fillDiag(gg, cx + 2, cy - 2, 3, true, col);                             // NE
                case 2 -> fillCenterRect(gg, cx + 2, cy - W / 2, L, W, col);                      // E
                case 3 -> fillDiag(gg, cx + 2, cy + 2, 3, false, col);                            // SE
                case 4 -> fillCenterRect(gg, cx - W / 2, cy + 2, W, L, col);                      // S
                case 5 -> fillDiag(gg, cx - 4, cy + 2, 3, true, col);                             // SW
                case 6 -> fillCenterRect(gg, cx - 2 - L, cy - W / 2, L, W, col);                  // W
                case 7 -> fillDiag(gg, cx - 4, cy - 4, 3, false, col);                            // NW
            }
        }

        // 中心点
        gg.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, COL_CENTER);
    }

    private static void fillCenterRect(GuiGraphics gg, int x, int y, int w, int h, int argb) {
        gg.m_280509_(x, y, x + w, y + h, argb);
    }

    /**
     * 画 2x2 阶梯斜线：从(sx,sy)起步，共steps步。
     * down=true 表示右下延伸；down=false 表示右上延伸
     */
    private static void fillDiag(GuiGraphics gg, int sx, int sy, int steps, boolean down, int col) {
        // Each step fills a 2x2 square shifted one pixel on both axes, so three overlapping steps
        // make a staircase 4 pixels wide.
        int x = sx, y = sy;
        for (int i = 0; i < steps; i++) {
            gg.m_280509_(x, y, x + 2, y + 2, col);
            x += 1;
            y += (down ? 1 : -1);
        }
    }

}
