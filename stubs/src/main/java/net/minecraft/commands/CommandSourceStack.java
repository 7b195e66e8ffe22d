/* Stand-in for Minecraft's CommandSourceStack, written from the mod's calls. */
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.LiteralMessage;

import host.Transcript;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: a player, or the server console (entity null, level 4). */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));
    private static final SimpleCommandExceptionType NOT_ENTITY =
            new SimpleCommandExceptionType(new LiteralMessage("An entity is required to run this command here"));

    private final MinecraftServer server;
    private final Entity entity;
    private final String name;
    private final int permission;
    private final boolean silent;

    /**
     * The game's constructor also takes a position, rotation, level and display name; here the
     * level comes from the entity, or from the server's m_129783_ for the console.
     */
    public CommandSourceStack(MinecraftServer server, Entity entity, String name, int permission, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.permission = permission;
        this.silent = silent;
    }

    // hasPermission
    public boolean m_6761_(int level) { return permission >= level; }

    public boolean hasPermission(int level) { return m_6761_(level); }

    // getServer
    public MinecraftServer m_81377_() { return server; }

    // getLevel
    public ServerLevel m_81372_() { return entity == null ? server.m_129783_() : (ServerLevel) entity.m_9236_(); }

    // getEntity
    public Entity m_81373_() { return entity; }

    // getPlayer
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }

    // withPermission
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(server, entity, name, level, silent); }

    // withSuppressedOutput
    public CommandSourceStack m_81324_() { return new CommandSourceStack(server, entity, name, permission, true); }

    /** Prints to this source, or to the console for the server. */
    private void tell(Component c) {
        if (silent) return;
        if (entity instanceof ServerPlayer p) p.m_213846_(c);
        else Transcript.print(name.equals("Server") ? "console" : name, c.getString());
    }

    // sendSuccess: to the source, and to the other ops when asked
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Component c = message.get();
        tell(c);
        if (broadcastToOps && !silent) {
            for (ServerPlayer op : server.m_6846_().m_11314_()) {
                // Listeners here are all online players with permission level 2 or more except the
                // source, and they get a plain bracketed copy; the game instead checks the op
                // list, honours the command-feedback and admin-logging gamerules and sends a grey
                // italic translated line.
                if (op != entity && op.m_20310_(2)) op.m_213846_(Component.m_237113_("[" + name + ": " + c.getString() + "]"));
            }
        }
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { m_288197_(message, broadcastToOps); }

    // sendFailure
    public void m_81352_(Component message) { tell(message); }

    public void sendFailure(Component message) { m_81352_(message); }
}
