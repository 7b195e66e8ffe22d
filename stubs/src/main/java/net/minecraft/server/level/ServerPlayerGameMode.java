/* Stand-in for Minecraft's ServerPlayerGameMode, written from the mod's calls. */
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

/** A player's game mode; changing it sets the abilities as the game does. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType mode = GameType.SURVIVAL;
    private GameType previous;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    // getGameModeForPlayer
    public GameType m_9290_() { return mode; }

    // changeGameModeForPlayer: false when already in that mode
    public boolean m_143473_(GameType to) {
        if (to == mode) return false;
        previous = mode;
        mode = to;
        Abilities a = player.m_150110_();
        a.mayfly = a.f_35937_ = a.f_35934_ = to == GameType.CREATIVE || to == GameType.SPECTATOR;
        a.f_35937_ = to == GameType.CREATIVE;
        a.flying = to == GameType.SPECTATOR || a.flying && a.mayfly;
        a.mayBuild = to != GameType.ADVENTURE && to != GameType.SPECTATOR;
        player.m_6885_();
        return true;
    }
}
