/*
 * Lists the movement skills, each paired with the lowercase string id that is stored in item tags
 * and compared by the skill checks; from maps a string back to its constant.
 */
package dorlero.move;

import java.util.Locale;

/**
 * 统一管理所有移动技能ID（字符串）
 */
public enum MovementIds {
    MOONWALK("moonwalk"),
    WALLRUN("wallrun"),
    SHADOWSWAP("shadowswap"),
    GROUNDSLIDE("groundslide"),
    SHUNPO("shunpo"),
    FLYING_THUNDER("flyingthunder"),
    KUNAI_WARP("kunaiwarp"),
    PULSE_BLINK("pulseblink"),
    GARGANTA_STEP("gargantastep"),
    THUNDER_ROAD("thunderroad"),
    SAND_MASTERY("sandmastery"),
    FROSTWAKE("frostwake"),
    SHADOW_MELT("shadowmelt");

    public final String id;

    MovementIds(String id) {
        this.id = id;
    }

    public static MovementIds from(String s) {
        if (s == null) return null;
        // The input is lowercased with the root locale, so "WALLRUN" resolves to WALLRUN, while
        // null or an unknown id gives null.
        String k = s.toLowerCase(Locale.ROOT);
        for (MovementIds v : values()) {
            if (v.id.equals(k)) return v;
        }
        return null;
    }
}
