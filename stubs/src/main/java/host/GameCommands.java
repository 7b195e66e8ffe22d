/* Part of the host stand-in: the few game commands the jobs need a player to have. */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public final class GameCommands {
    private GameCommands() {}

    /**
     * Unlike vanilla /tp, both coordinate forms here take an optional dimension as a last
     * argument, while vanilla has no such argument and changes dimension through /execute in.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // /tp <x> <y> <z> [dimension] | /tp <player> <x> <y> <z> [dimension] | /tp <player> <destination>
        d.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(xyz(Commands.m_82129_("x", DoubleArgumentType.doubleArg()), false))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(xyz(Commands.m_82129_("x", DoubleArgumentType.doubleArg()), true))
                        .then(Commands.m_82129_("destination", EntityArgument.m_91466_()).executes(c -> {
                            ServerPlayer to = EntityArgument.m_91474_(c, "destination");
                            return tp(c, EntityArgument.m_91474_(c, "target"), to.m_284548_(), to.m_20185_(), to.m_20186_(), to.m_20189_());
                        }))));
        registerOthers(d);
        BlockCommands.register(d);
        SurvivalVerbs.commands(d);
    }

    /** /give, /tag, /kill, /effect and /gamerule, as far as the jobs use them. */
    private static void registerOthers(CommandDispatcher<CommandSourceStack> d) {
        // The tag is a separate greedy argument of JSON text after the count, unlike vanilla
        // /give, which reads SNBT written directly after the item id.
        d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_()).executes(c -> give(c, 1, null))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"), null))
                                        .then(Commands.m_82129_("tag", StringArgumentType.greedyString()).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"), StringArgumentType.getString(c, "tag"))))))));
        // Only add and remove exist here; vanilla /tag also has a list form.
        d.register(Commands.m_82127_("tag").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82127_("add").then(Commands.m_82129_("name", StringArgumentType.word()).executes(c -> tag(c, true))))
                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("name", StringArgumentType.word()).executes(c -> tag(c, false))))));
        // A target is required here, while vanilla /kill with no target kills the source itself.
        d.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(c -> {
                    ServerPlayer p = EntityArgument.m_91474_(c, "target");
                    p.kill();
                    c.getSource().m_288197_(() -> Component.m_237113_("Killed " + p.m_36316_().getName()), true);
                    return 1;
                })));
        // Give has no hide-particles argument here, and clear always needs a target and removes
        // every effect, while vanilla /effect clear can also name one effect or default to the
        // source.
        d.register(Commands.m_82127_("effect").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("give").then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_()).executes(c -> effect(c, 30, 0))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 1000000)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                        .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier"))))))))
                .then(Commands.m_82127_("clear").then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(c -> {
                    ServerPlayer p = EntityArgument.m_91474_(c, "target");
                    new java.util.ArrayList<>(p.getActiveEffects()).forEach(i -> p.m_21195_(i.m_19544_()));
                    c.getSource().m_288197_(() -> Component.m_237113_("Removed every effect from " + p.m_36316_().getName()), true);
                    return 1;
                }))));
        // Only true/false rules can be set here, and a rule cannot be read back by leaving out the
        // value, unlike vanilla /gamerule, which also sets whole-number rules and reports the
        // current value when none is given.
        d.register(Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("rule", StringArgumentType.word()).then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> {
                    String rule = StringArgumentType.getString(c, "rule");
                    var v = c.getSource().m_81377_().m_129900_().byName(rule);
                    if (v == null) {
                        c.getSource().m_81352_(Component.m_237113_("Unknown game rule " + rule));
                        return 0;
                    }
                    v.m_46246_(BoolArgumentType.getBool(c, "value"), c.getSource().m_81377_());
                    c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + rule + " is now set to: " + v), true);
                    return 1;
                }))));
    }

    /** The tag, when given, is written as {Key:"text",N:1,...}. */
    private static int give(CommandContext<CommandSourceStack> c, int count, String tagText) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "target");
        var id = ResourceLocationArgument.m_107011_(c, "item");
        var item = BuiltInRegistries.ITEM.m_7745_(id);
        if (item == null) {
            c.getSource().m_81352_(Component.m_237113_("Unknown item '" + id + "'"));
            return 0;
        }
        ItemStack stack = new ItemStack(item, count);
        if (tagText != null) {
            Tag tag;
            try {
                tag = nbt(JsonParser.parseString(tagText));
            } catch (RuntimeException e) {
                tag = null;
            }
            if (!(tag instanceof CompoundTag ct)) {
                c.getSource().m_81352_(Component.m_237113_("Invalid tag"));
                return 0;
            }
            stack.m_41751_(ct);
        }
        if (!p.m_150109_().m_36054_(stack)) p.drop(stack, false, false);
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + id + "] to " + p.m_36316_().getName()), true);
        return 1;
    }

    /** A tag from its text: compounds, lists, whole numbers as ints, other numbers as doubles, true/false as bytes, text. */
    private static Tag nbt(JsonElement e) {
        if (e.isJsonObject()) {
            CompoundTag t = new CompoundTag();
            e.getAsJsonObject().entrySet().forEach(x -> t.put(x.getKey(), nbt(x.getValue())));
            return t;
        }
        if (e.isJsonArray()) {
            ListTag l = new ListTag();
            e.getAsJsonArray().forEach(x -> l.add(nbt(x)));
            return l;
        }
        JsonPrimitive v = e.getAsJsonPrimitive();
        if (v.isBoolean()) return ByteTag.valueOf(v.getAsBoolean());
        if (v.isNumber()) return v.getAsDouble() == v.getAsInt() ? IntTag.valueOf(v.getAsInt()) : DoubleTag.valueOf(v.getAsDouble());
        return StringTag.valueOf(v.getAsString());
    }

    private static int tag(CommandContext<CommandSourceStack> c, boolean add) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "target");
        String name = StringArgumentType.getString(c, "name");
        boolean changed = add ? p.m_20049_(name) : p.m_20137_(name);
        c.getSource().m_288197_(() -> Component.m_237113_(changed ? (add ? "Added tag '" : "Removed tag '") + name + "' " + (add ? "to " : "from ") + p.m_36316_().getName()
                : "Nothing changed"), true);
        return changed ? 1 : 0;
    }

    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "target");
        var id = ResourceLocationArgument.m_107011_(c, "effect");
        var eff = BuiltInRegistries.MOB_EFFECT.m_7745_(id);
        if (eff == null) {
            c.getSource().m_81352_(Component.m_237113_("Unknown effect '" + id + "'"));
            return 0;
        }
        p.m_7292_(new MobEffectInstance(eff, seconds * 20, amplifier));
        c.getSource().m_288197_(() -> Component.m_237113_("Applied effect " + id + " to " + p.m_36316_().getName()), true);
        return 1;
    }

    private static com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, Double> xyz(
            com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, Double> x, boolean target) {
        return x.then(Commands.m_82129_("y", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                .executes(c -> tpTo(c, target, false))
                .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_()).executes(c -> tpTo(c, target, true)))));
    }

    private static int tpTo(CommandContext<CommandSourceStack> c, boolean target, boolean dim) throws CommandSyntaxException {
        ServerPlayer who = target ? EntityArgument.m_91474_(c, "target") : c.getSource().m_81375_();
        ServerLevel level = who.m_284548_();
        if (dim) {
            level = c.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocationArgument.m_107011_(c, "dimension")));
            if (level == null) {
                c.getSource().m_81352_(Component.m_237113_("Unknown dimension"));
                return 0;
            }
        }
        return tp(c, who, level, DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z"));
    }

    private static int tp(CommandContext<CommandSourceStack> c, ServerPlayer who, ServerLevel level, double x, double y, double z) {
        who.m_8999_(level, x, y, z, who.m_146908_(), who.m_146909_());
        c.getSource().m_288197_(() -> Component.m_237113_("Teleported " + who.m_36316_().getName() + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }
}
