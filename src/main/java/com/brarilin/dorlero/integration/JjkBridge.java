/*
 * Reads and writes the current and maximum cursed-energy values that another mod keeps on each
 * entity, using reflection only, so this mod still loads when that mod is absent. A static
 * initializer runs tryInit once: it checks whether either known mod id is loaded, then resolves
 * that mod's variables class, its capability handle, the two int fields and the optional lookup
 * and sync methods into static fields. Every public getter and setter goes through vars to find
 * the entity's variables object and then through those cached fields. When nothing resolves, they
 * return -1, false or 0 rather than throwing.
 */
package com.brarilin.dorlero.integration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

public final class JjkBridge {
    private static final String[] MOD_IDS = {"jujutsucraft","jujutsucraftv"};
    /**
     * Paired by index with PLAYERVARS_FQNS, so entry i of both arrays must name the same mod's
     * classes.
     */
    private static final String[] MODVARS_FQNS = {
            "net.mcreator.jujutsucraft.network.JujutsucraftModVariables",
            "net.mcreator.jujutsucraftv.network.JujutsucraftvModVariables"
    };
    private static final String[] PLAYERVARS_FQNS = {
            "net.mcreator.jujutsucraft.network.JujutsucraftModVariables$PlayerVariables",
            "net.mcreator.jujutsucraftv.network.JujutsucraftvModVariables$PlayerVariables"
    };

    /**
     * Left null when the capability field cannot be read; vars then relies only on the static
     * helper method.
     */
    private static Object CAPABILITY;
    private static Class<?> LAZYOPT;
    private static Method M_OR_ELSE;
    private static Method M_RESOLVE;
    private static Method M_OPT_OR_ELSE;

    /**
     * A non-null value means a class pair was found, which is the whole test in available().
     */
    private static Class<?> PV_CLS;
    private static Field F_CUR;
    private static Field F_MAX;

    private static Method M_HELPER_GET; // ModVariables.get / getPlayerVariables (LivingEntity or Player)
    private static Method M_SYNC;

    static {
        tryInit();
    }

    private static void tryInit() {
        try {
            boolean any = false;
            // Initialisation goes on when at least one of the ids is loaded, whichever it is.
            for (String id : MOD_IDS) any |= ModList.get().isLoaded(id);
            if (!any) return;

            // Only the first pair whose classes both load is used, because of the return below; a
            // later pair is tried only when an earlier one throws.
            for (int i = 0; i < MODVARS_FQNS.length; i++) {
                try {
                    Class<?> modVars = Class.forName(MODVARS_FQNS[i]);
                    PV_CLS = Class.forName(PLAYERVARS_FQNS[i]);

                    try { CAPABILITY = modVars.getField("PLAYER_VARIABLES_CAPABILITY").get(null); }
                    catch (Throwable ignored) { CAPABILITY = null; }

                    LAZYOPT        = Class.forName("net.minecraftforge.common.util.LazyOptional");
                    M_OR_ELSE      = LAZYOPT.getMethod("orElse", Object.class);
                    M_RESOLVE      = LAZYOPT.getMethod("resolve");
                    Class<?> OPT   = Class.forName("java.util.Optional");
                    M_OPT_OR_ELSE  = OPT.getMethod("orElse", Object.class);

                    F_CUR = findField(PV_CLS, "PlayerCursePower");
                    F_MAX = findField(PV_CLS, "PlayerCursePowerMAX");
                    // When the exact names are missing, the first int field whose lower-cased name
                    // fits a pattern is taken; for example "ce" or "cursepower" fills the current
                    // field and "cemax" or "cap" fills the max field.
                    if (F_CUR == null || F_MAX == null) {
                        for (Field f : PV_CLS.getDeclaredFields()) {
                            String n = f.getName().toLowerCase(Locale.ROOT);
                            if (f.getType() == int.class) {
                                if (F_CUR == null && (n.equals("ce") || n.contains("curse") || (n.contains("power") && !n.contains("max")))) {
                                    f.setAccessible(true); F_CUR = f;
                                }
                                if (F_MAX == null && (n.contains("max") || n.contains("cap"))) {
                                    f.setAccessible(true); F_MAX = f;
                                }
                            }
                        }
                    }

                    // For each method name the LivingEntity overload is tried before the Player
                    // overload, and the loop stops at the first match.
                    for (String name : new String[]{"get", "getPlayerVariables"}) {
                        try { M_HELPER_GET = modVars.getMethod(name, Class.forName("net.minecraft.world.entity.LivingEntity")); break; }
                        catch (Throwable ex) {
                            try { M_HELPER_GET = modVars.getMethod(name, Class.forName("net.minecraft.world.entity.player.Player")); break; }
                            catch (Throwable ignored) {}
                        }
                    }

                    // Both the sync method and the helper are optional; writes still succeed
                    // without them.
                    try { M_SYNC = PV_CLS.getMethod("syncPlayerVariables", Class.forName("net.minecraft.world.entity.player.Player")); }
                    catch (Throwable ex) {
                        try { M_SYNC = PV_CLS.getMethod("syncPlayerVariables", Class.forName("net.minecraft.world.entity.LivingEntity")); }
                        catch (Throwable ignored) {}
                    }
                    return;
                } catch (Throwable inner) {
                    // Clears whatever this attempt had already set, so a half-resolved pair never
                    // leaks into the next attempt.
                    CAPABILITY = null; PV_CLS=null; F_CUR=null; F_MAX=null; M_HELPER_GET=null; M_SYNC=null;
                }
            }
        } catch (Throwable ignored) {
            CAPABILITY=null; PV_CLS=null;
        }
    }

    private JjkBridge() {}

    public static boolean available() { return PV_CLS != null; }

    /**
     * Returns -1 when the mod, the field or the entity's variables cannot be reached, so callers
     * can tell "unavailable" apart from a real zero.
     */
    public static int getCurrentCE(LivingEntity e) {
        Object v = vars(e);
        if (v == null || F_CUR == null) return -1;
        try { return F_CUR.getInt(v); } catch (Throwable t) { return -1; }
    }

    public static int getMaxCE(LivingEntity e) {
        Object v = vars(e);
        if (v == null || F_MAX == null) return -1;
        try { return F_MAX.getInt(v); } catch (Throwable t) { return -1; }
    }

    /**
     * The value counts as written once setInt succeeds; a failing sync is ignored and does not
     * change the result.
     */
    public static boolean setCurrentCE(LivingEntity e, int value) {
        Object v = vars(e);
        if (v == null || F_CUR == null) return false;
        try {
            F_CUR.setInt(v, value);
            if (M_SYNC != null) {
                try { M_SYNC.invoke(v, e); } catch (Throwable ignored) {}
            }
            return true;
        } catch (Throwable t) { return false; }
    }

    /** Add/remove CE, clamped to [0, max]. Returns actual delta applied. */
    public static int addCurrentCE(LivingEntity e, int delta) {
        int cur = getCurrentCE(e);
        int max = getMaxCE(e);
        // A negative reading from either getter is taken as "unavailable", and nothing is changed.
        if (cur < 0 || max < 0) return 0;
        // Clamps to [0, max]: with cur 80, max 100 and delta +50 the new value is 100 and the
        // method returns 20; with delta -200 the new value is 0 and it returns -80.
        int nv = Math.max(0, Math.min(max, cur + delta));
        if (nv == cur) return 0;
        return setCurrentCE(e, nv) ? (nv - cur) : 0;
    }

    /**
     * Tries three lookups in order (the static helper, getCapability(Capability), then
     * getCapability(Capability, Direction)) and accepts a result only if it is an instance of the
     * resolved variables class.
     */
    private static Object vars(LivingEntity e) {
        try {
            if (M_HELPER_GET != null) {
                Object v = M_HELPER_GET.invoke(null, e);
                if (v != null && PV_CLS.isInstance(v)) return v;
            }
        } catch (Throwable ignored) {}
        try {
            if (CAPABILITY != null) {
                Method mc = e.getClass().getMethod("getCapability", Class.forName("net.minecraftforge.common.capabilities.Capability"));
                Object lazy = mc.invoke(e, CAPABILITY);
                Object v = unwrapLazy(lazy);
                if (v != null && PV_CLS.isInstance(v)) return v;
            }
        } catch (Throwable ignored) {}
        try {
            if (CAPABILITY != null) {
                Method mc2 = e.getClass().getMethod("getCapability",
                        Class.forName("net.minecraftforge.common.capabilities.Capability"),
                        Direction.class);
                // A null Direction asks for the capability without a side.
                Object lazy = mc2.invoke(e, CAPABILITY, null);
                Object v = unwrapLazy(lazy);
                if (v != null && PV_CLS.isInstance(v)) return v;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Tries LazyOptional.resolve() followed by Optional.orElse(null) first, and falls back to
     * LazyOptional.orElse(null) if that gives nothing or throws.
     */
    private static Object unwrapLazy(Object lazyOpt) {
        if (lazyOpt == null) return null;
        try {
            Object opt = M_RESOLVE.invoke(lazyOpt);
            Object v   = M_OPT_OR_ELSE.invoke(opt, (Object) null);
            if (v != null) return v;
        } catch (Throwable ignored) {}
        try { return M_OR_ELSE.invoke(lazyOpt, (Object) null); } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Looks for a declared field first and then a public one, which may be inherited; returns null
     * if neither exists.
     */
    private static Field findField(Class<?> c, String name) {
        try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f; }
        catch (Throwable ignored) {
            try { Field f = c.getField(name); f.setAccessible(true); return f; } catch (Throwable ignored2) { return null; }
        }
    }
}
