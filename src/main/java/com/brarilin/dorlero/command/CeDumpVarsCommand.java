/*
 * Op-only /au_cedump command that finds another mod's per-player variables object through
 * reflection and prints every int field declared on its class to the caller. For each candidate
 * class name in turn, it first tries a static get(LivingEntity). It then falls back to the
 * executing player's public fields whose names contain "variables" and whose value is an instance
 * of that class. The first hit ends the search.
 */
package com.brarilin.dorlero.command;

import com.mojang.brigadier.CommandDispatcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class CeDumpVarsCommand {
    private CeDumpVarsCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("au_cedump")
            .requires(src -> src.m_6761_(2))
            .executes(ctx -> {
                // Throws a command syntax error when the source is not a player, e.g. the server
                // console.
                ServerPlayer p = ctx.getSource().m_81375_();

                // mods to try
                String[] fqn = {
                    "net.mcreator.jujutsucraft.network.JujutsucraftModVariables$PlayerVariables",
                    "net.mcreator.jujutsucraftv.network.JujutsucraftvModVariables$PlayerVariables"
                };

                Object vars = null;
                Class<?> pvClass = null;

                try {
                    for (String s : fqn) {
                        try {
                            // A class that fails to load throws here, and the inner catch moves on
                            // to the next name.
                            pvClass = Class.forName(s);
                            // static get(LivingEntity) if present
                            try {
                                Method m = pvClass.getMethod("get", LivingEntity.class);
                                // Any failure of the lookup or invocation is swallowed, so the
                                // field scan still runs.
                                vars = m.invoke(null, p);
                            } catch (Throwable ignore) {}
                            // fallback: scan the player's public fields whose names contain "variables"
                            if (vars == null) {
                                for (Field f : p.getClass().getFields()) {
                                    if (f.getName().toLowerCase().contains("variables")) {
                                        f.setAccessible(true);
                                        Object maybe = f.get(p);
                                        if (maybe != null && pvClass.isInstance(maybe)) {
                                            vars = maybe; break;
                                        }
                                    }
                                }
                            }
                            if (vars != null) break;
                        } catch (Throwable ignore) {}
                    }
                } catch (Throwable ignore) {}

                // pvClass stays set to the last class tried even when nothing was found, so vars
                // is what actually decides success.
                if (vars == null || pvClass == null) {
                    ctx.getSource().m_81352_(Component.m_237113_("[AU] Could not locate JJK PlayerVariables object."));
                    return 0;
                }

                // The sendSuccess lambdas need an effectively final copy of the class.
                Class<?> finalPvClass = pvClass;
                ctx.getSource().m_288197_(() -> Component.m_237113_("[AU] Dumping int fields on " + finalPvClass.getName()), false);
                // Only fields declared directly on the class are listed, not inherited ones.
                // setAccessible lets private ints be read, and a field that cannot be read is
                // skipped silently.
                for (Field f : pvClass.getDeclaredFields()) {
                    try {
                        f.setAccessible(true);
                        if (f.getType() == int.class) {
                            int v = f.getInt(vars);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("  " + f.getName() + " = " + v), false);
                        }
                    } catch (Throwable ignore) {}
                }
                // Returns 1 after printing; the branch above returns 0 when no object was found.
                return 1;
            })
        );
    }
}
