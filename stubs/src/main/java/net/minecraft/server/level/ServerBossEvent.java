/* Stand-in for Minecraft's ServerBossEvent, written from the mod's calls. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar shown to a set of players while visible; nothing is printed unless asked. */
public class ServerBossEvent extends BossEvent {
    /** Bars that have players, so the console can show a player's bars. */
    private static final Set<ServerBossEvent> LIVE = new LinkedHashSet<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name, color, overlay); }

    // addPlayer
    public void m_6543_(ServerPlayer p) {
        if (!players.contains(p)) players.add(p);
        LIVE.add(this);
    }

    // removeAllPlayers
    public void m_7706_() {
        players.clear();
        LIVE.remove(this);
    }

    // setVisible
    public void m_8321_(boolean v) { visible = v; }

    /** The visible bars a player is shown now. */
    public static List<ServerBossEvent> shownTo(ServerPlayer p) {
        List<ServerBossEvent> out = new ArrayList<>();
        for (ServerBossEvent b : LIVE) if (b.visible && b.players.contains(p)) out.add(b);
        return out;
    }

    @Override
    public String toString() { return name.getString() + " [" + color + "] " + Math.round(progress * 100) + "%"; }
}
