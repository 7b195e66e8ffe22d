/*
 * Builds the text and chat components for the lives system: a three-heart bar for lives left, a
 * three-box bar for sets remaining, and styled messages for victims, killers, operators, admins
 * and audit entries. statusCompact joins the two bars with clamped numeric counts into one string.
 * The victim and killer lines take that string as their compact argument, and adminLine builds it
 * itself. Every member is static and no state is kept. Out-of-range counts are clamped rather than
 * rejected.
 */
package com.brarilin.dorlero.lives.ui;

import com.brarilin.dorlero.lives.LivesAuditData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public final class LivesUi {
    private LivesUi() {}

    // Hearts (exactly 3)
    private static final String HEART_FULL = "❤";
    private static final String HEART_EMPTY = "♡";
    // Boxes (exactly 3)
    private static final String SET_FULL = "■";
    private static final String SET_EMPTY = "□";
    private static String hearts(int livesLeft) {
        // Clamps to 0..3 so negative or excess values still render exactly three symbols. The
        // default branch covers 3 after clamping, so 7 becomes 3 and shows three full hearts.
        livesLeft = Math.max(0, Math.min(3, livesLeft));
        return switch (livesLeft) {
            case 0 -> HEART_EMPTY + HEART_EMPTY + HEART_EMPTY;
            case 1 -> HEART_FULL + HEART_EMPTY + HEART_EMPTY;
            case 2 -> HEART_FULL + HEART_FULL + HEART_EMPTY;
            default -> HEART_FULL + HEART_FULL + HEART_FULL;
        };
    }
    // Boxes represent SETS REMAINING (not lives).
    // setIndex: 1 = on Set 1 (3 boxes filled), 2 = on Set 2 (2 filled), 3 = on Set 3 (1 filled).
    private static String boxesBySetIndex(int setIndex) {
        // Clamping setIndex to 1..3 first keeps filled = 4 - setIndex at 3, 2 or 1. For example,
        // setIndex 2 gives two filled boxes (■■□), and setIndex 9 is treated as 3 and gives one.
        setIndex = Math.max(1, Math.min(3, setIndex));
        int filled = Math.max(0, Math.min(3, 4 - setIndex));
        return switch (filled) {
            case 0 -> SET_EMPTY + SET_EMPTY + SET_EMPTY;
            case 1 -> SET_FULL + SET_EMPTY + SET_EMPTY;
            case 2 -> SET_FULL + SET_FULL + SET_EMPTY;
            default -> SET_FULL + SET_FULL + SET_FULL;
        };
    }

    /** Compact single-line status string. */
    public static String statusCompact(int livesLeft, int setIndex, boolean frozen) {
        // The numbers use the same clamps as the bars, so the text always agrees with the symbols.
        // For example, livesLeft 2, setIndex 1, frozen true yields "❤❤♡  ■■■  (Set 1/3 • 2/3
        // lives)  PENDING".
        String ls = hearts(livesLeft) + "  " + boxesBySetIndex(setIndex)
                + "  (Set " + Math.max(1, Math.min(3, setIndex)) + "/3 • " + Math.max(0, Math.min(3, livesLeft)) + "/3 lives)";
        if (frozen) ls += "  PENDING";
        return ls;
    }

    // ----- Victim chat lines -----
    public static Component victimLostOne(String compact) {
        return Component.m_237113_("Life lost — " + compact)
                .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.RED).m_131136_(true));
    }
    public static Component victimSetComplete(int setIndex) {
        // Unlike statusCompact, this inserts setIndex without clamping.
        return Component.m_237113_("SET " + setIndex + " COMPLETE — Awaiting Moderator Review")
                .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.GOLD).m_131136_(true));
    }

    // ----- Killer chat lines -----
    public static Component killerClaimed(String victimName, String compact) {
        return Component.m_237113_("You claimed " + victimName + " — " + compact)
                .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.GOLD).m_131136_(true));
    }
    public static Component killerFrozenClaim(String victimName, String compact) {
        // Styled gray rather than gold, and the text says no life was deducted, which sets it
        // apart from killerClaimed.
        return Component.m_237113_("Target set locked — no life deducted (" + victimName + ") — " + compact)
                .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.GRAY).m_131136_(false));
    }
    public static Component opsReviewNeeded(String victimName, int setIndex) {
        // Names the two commands operators are pointed to, and inserts setIndex without clamping.
        return Component.m_237113_("[Lives] Review needed: " + victimName + " finished Set " + setIndex + ". Use /lives advance <player> or /lives clear <player>.")
                .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.AQUA));
    }

    // ----- Admin lines -----
    public static Component adminLine(String name, int livesLeft, int setIndex, boolean frozen) {
        // Reuses statusCompact so admins see the same bars as players. The line colour is GOLD
        // while frozen and AQUA otherwise.
        String compact = statusCompact(livesLeft, setIndex, frozen);
        return Component.m_237113_(name + ": " + compact)
                .m_6270_(Style.f_131099_.m_131140_(frozen ? ChatFormatting.GOLD : ChatFormatting.AQUA));
    }

    // ----- Audit UI -----
    public static Component auditLine(LivesAuditData.Entry en) {
        // Dimension and block coordinates are joined as "dim (x,y,z)". An entry with id 12 at
        // (10,64,-5) reads "#12 • killer → victim • dim (10,64,-5) • itemGiven: " followed by
        // itemGiven's string form.
        String where = en.dim + " (" + en.x + "," + en.y + "," + en.z + ")";
        String line = "#" + en.id + " • " +
                en.killerName + " → " + en.victimName + " • " +
                where + " • itemGiven: " + en.itemGiven;
        return Component.m_237113_(line)
                .m_6270_(Style.f_131099_.m_131140_(ChatFormatting.GRAY));
    }
}
