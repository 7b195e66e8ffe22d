/*
 * Adds a jail countdown to another player's nameplate on the client when that player is within 32
 * blocks and is the entity under the crosshair. For each name-tag render event the handler checks
 * that the entity is a Player, compares squared distance with the local player, confirms the hit
 * result points at that same entity, then reads the seconds from ClientJailTimeCache. Missing or
 * stale cache entries come back as -1 and leave the nameplate as it was; otherwise formatTime
 * turns the seconds into text that is appended after a space.
 */
package dorlero.capture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "dorlero",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public final class JailNameplateOverlay {
    private JailNameplateOverlay() {}

    private static final double RANGE = 32.0;
    /**
     * Kept squared so it can be compared with a squared distance without a square root: 32 * 32 =
     * 1024.
     */
    private static final double RANGE2 = RANGE * RANGE;

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent e) {
        Entity ent = e.getEntity();
        if (!(ent instanceof Player)) return;

        Minecraft mc = Minecraft.m_91087_();
        // No local player exists outside a world, so nothing is drawn then.
        if (mc.f_91074_ == null) return;

        if (mc.f_91074_.m_20280_(ent) > RANGE2) return;

        // Only when the player is actually looking at the target
        if (!(mc.f_91077_ instanceof EntityHitResult ehr)) return;
        if (ehr.m_82443_() != ent) return;

        int remaining = ClientJailTimeCache.getRemaining(ent.m_19879_());
        // Zero is skipped as well, although the cache never stores it.
        if (remaining <= 0) return;

        String formatted = formatTime(remaining);

        Component base = e.getContent();

        Component line = Component.m_237113_("Jail: ")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_(formatted).m_130940_(ChatFormatting.GOLD));

        // Keeps the existing nameplate text and puts the jail line after it; a nameplate is drawn
        // as one line.
        Component newContent = base.m_6881_()
                .m_7220_(Component.m_237113_(" "))
                .m_7220_(line);

        e.setContent(newContent);
    }

    /**
     * Example: 3725 seconds gives h=1, m=2, s=5 and returns "1h 02m 05s"; 65 gives "1m 05s"; 5
     * gives "5s". Minutes and seconds are zero-padded only when a larger unit is shown before
     * them.
     */
    private static String formatTime(int seconds) {
        if (seconds < 0) seconds = 0;
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;

        if (h > 0) return h + "h " + pad2(m) + "m " + pad2(s) + "s";
        if (m > 0) return m + "m " + pad2(s) + "s";
        return s + "s";
    }

    /**
     * Pads only single digits; 7 becomes "07", while 12 stays "12".
     */
    private static String pad2(int v) {
        return (v < 10 ? "0" : "") + v;
    }
}
