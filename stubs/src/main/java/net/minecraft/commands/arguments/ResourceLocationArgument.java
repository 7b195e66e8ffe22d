/* Stand-in for Minecraft's ResourceLocationArgument, written from the mod's calls. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.resources.ResourceLocation;

/** A namespace:path word. */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /**
     * The error text is a fixed English literal in this stub, while Minecraft's invalid-ID error
     * uses the translatable key argument.id.invalid.
     */
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

    // id
    public static ResourceLocationArgument m_106984_() { return new ResourceLocationArgument(); }

    public static ResourceLocationArgument id() { return m_106984_(); }

    // getId
    public static ResourceLocation m_107011_(CommandContext<?> ctx, String name) { return ctx.getArgument(name, ResourceLocation.class); }

    public static ResourceLocation getId(CommandContext<?> ctx, String name) { return m_107011_(ctx, name); }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789abcdefghijklmnopqrstuvwxyz_:/.-".indexOf(reader.peek()) >= 0) reader.skip();
        ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw INVALID.createWithContext(reader);
        }
        return id;
    }
}
