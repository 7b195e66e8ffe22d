package com.brarilin.dorlero.bridge;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Optional integration with the bounties mod via reflection.
 * Calling these methods will no-op if the BountyHooks class is not present.
 *
 * Target: com.jje.bounties.api.BountyHooks
 *   - onElimination(ServerPlayer killer, ServerPlayer victim)
 *   - onElimination(ServerLevel level, UUID killerId, ServerPlayer victim)
 *   - onBleedOut(ServerPlayer victim, UUID lastAttackerId or null)
 *   - onHeadAwarded(ServerPlayer recipient, ServerPlayer victim or null, ItemStack head)
 */
public final class BountyApiBridge {
    /**
     * Looked up by name on every call, so the bounties mod is never a compile-time dependency. A
     * missing class, a changed signature or an exception thrown inside the hook are all caught and
     * ignored.
     */
    private static final String CLS = "com.jje.bounties.api.BountyHooks";

    private BountyApiBridge() {}

    public static void onElimination(ServerPlayer killer, ServerPlayer victim) {
        try {
            Class<?> c = Class.forName(CLS);
            Method m = c.getMethod("onElimination", ServerPlayer.class, ServerPlayer.class);
            // The hooks are static, so the receiver passed to invoke is null.
            m.invoke(null, killer, victim);
        } catch (Throwable ignored) {
            // optional
        }
    }

    public static void onElimination(ServerLevel level, UUID killerUuidOrNull, ServerPlayer victim) {
        try {
            Class<?> c = Class.forName(CLS);
            Method m = c.getMethod("onElimination", ServerLevel.class, UUID.class, ServerPlayer.class);
            // A null killer id is passed through unchanged, so the hook receives the null.
            m.invoke(null, level, killerUuidOrNull, victim);
        } catch (Throwable ignored) {
            // optional
        }
    }

    public static void onBleedOut(ServerPlayer victim, UUID lastAttackerUuidOrNull) {
        try {
            Class<?> c = Class.forName(CLS);
            Method m = c.getMethod("onBleedOut", ServerPlayer.class, UUID.class);
            m.invoke(null, victim, lastAttackerUuidOrNull);
        } catch (Throwable ignored) {
            // optional
        }
    }

    public static void onHeadAwarded(ServerPlayer recipient, ServerPlayer victimOrNull, ItemStack head) {
        try {
            Class<?> c = Class.forName(CLS);
            Method m = c.getMethod("onHeadAwarded", ServerPlayer.class, ServerPlayer.class, ItemStack.class);
            m.invoke(null, recipient, victimOrNull, head);
        } catch (Throwable ignored) {
            // optional
        }
    }
}
