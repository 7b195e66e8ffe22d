/*
 * Registers an operator command, /cwe vial give <player> <effect> <amplifier> <seconds>, that
 * creates a vial item carrying one effect and gives it to a player. Forge calls onRegister with
 * the command event, and the handler builds the literal and argument tree, with the execute lambda
 * on its deepest node. The lambda looks the effect up in the registry and turns the 1-based
 * amplifier into a 0-based level and the seconds into ticks. It stores these with the id in a
 * compound under VIAL_KEY, puts the stack in the inventory or drops it, and reports the result
 * using toRoman and fmtTicks.
 */
package com.brarilin.dorlero.command;

import com.brarilin.dorlero.init.ModItems;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VialCommands {
    /**
     * Tag key of the nested compound on the vial; the payload inside it uses the keys id, amp and
     * dur.
     */
    private static final String VIAL_KEY = "cwe_vial";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private VialCommands() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent e) {
        // The permission check on the root covers every node chained below it, so all subcommands
        // need level 2.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.m_82127_("cwe").requires(src -> src.m_6761_(2));

        // The argument types bound the input: amplifier is 1 to 10, so toRoman always finds a
        // numeral, and seconds is 0 to 36000, whose largest tick count, 720000, stays well inside
        // int.
        root.then(Commands.m_82127_("vial")
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_())
                                        .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(1, 10))
                                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 36000))
                                                        .executes(ctx -> {
                                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                            ResourceLocation effectId = ResourceLocationArgument.m_107011_(ctx, "effect");
                                                            int ampHuman = IntegerArgumentType.getInteger(ctx, "amplifier");
                                                            int seconds  = IntegerArgumentType.getInteger(ctx, "seconds");

                                                            MobEffect eff = BuiltInRegistries.f_256974_.m_7745_(effectId);
                                                            // An id with no registered effect yields an error
                                                            // message and result 0 before any item is made.
                                                            if (eff == null) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Unknown effect: " + effectId));
                                                                return 0;
                                                            }

                                                            // The max guard only matters below 1, which the
                                                            // argument range already rules out.
                                                            int amp0 = Math.max(0, ampHuman - 1); // 1 -> 0 ... 10 -> 9
                                                            // Zero seconds still gives 1 tick; 30 seconds gives
                                                            // 600.
                                                            int ticks = Math.max(1, seconds * 20);

                                                            ItemStack vial = new ItemStack(ModItems.POTION_VIAL_HIGH.get());
                                                            CompoundTag payload = new CompoundTag();
                                                            payload.m_128359_("id", effectId.toString());
                                                            payload.m_128405_("amp", amp0);
                                                            payload.m_128405_("dur", ticks);
                                                            vial.m_41784_().m_128365_(VIAL_KEY, payload);

                                                            boolean added = target.m_150109_().m_36054_(vial);
                                                            // When the inventory cannot take the stack, it is
                                                            // dropped at the player instead.
                                                            if (!added) target.m_36176_(vial, false);

                                                            // Uses the effect's translated display name for the
                                                            // message.
                                                            String effectName = Component.m_237115_(eff.m_19481_()).getString();
                                                            String roman = toRoman(ampHuman);
                                                            String durStr = fmtTicks(ticks);

                                                            ctx.getSource().m_288197_(() ->
                                                                    Component.m_237113_("Gave Fusion Vial: ")
                                                                            .m_7220_(Component.m_237113_(effectName + " " + roman + " (" + durStr + ")")), true);
                                                            return 1;
                                                        })))))));

        e.getDispatcher().register(root);
    }

    /**
     * Renders ticks as m:ss with truncating division: 600 ticks gives 30 s and 0:30, 3700 ticks
     * gives 185 s and 3:05, and under 20 ticks gives 0:00; for zero minutes both branches produce
     * the same text.
     */
    private static String fmtTicks(int ticks) {
        int s = Math.max(1, ticks) / 20;
        int m = s / 60, r = s % 60;
        return (m > 0) ? m + ":" + String.format("%02d", r) : "0:" + String.format("%02d", r);
    }
    /**
     * Maps 1 to 10 onto Roman numerals and falls back to decimal digits outside that range.
     */
    private static String toRoman(int n) {
        String[] r = {"I","II","III","IV","V","VI","VII","VIII","IX","X"};
        return (n >= 1 && n <= r.length) ? r[n-1] : String.valueOf(n);
    }
}
