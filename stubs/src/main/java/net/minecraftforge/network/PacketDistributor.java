/* Stand-in for Forge's PacketDistributor, written from the mod's calls. */
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Picks the players a server-to-client message goes to. */
public class PacketDistributor<T> {
    /** Just that player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** The entity itself when it is a player, and every player in its level (all of them see it). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> {
        List<ServerPlayer> out = new ArrayList<>();
        if (e instanceof ServerPlayer self) out.add(self);
        for (Entity o : e.m_9236_().entities()) if (o instanceof ServerPlayer p && !out.contains(p)) out.add(p);
        return out;
    });

    private final Function<T, List<ServerPlayer>> reach;

    private PacketDistributor(Function<T, List<ServerPlayer>> reach) { this.reach = reach; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> reach.apply(input.get())); }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        private PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        /** The server players this target reaches now. */
        public List<ServerPlayer> players() { return players.get(); }
    }
}
