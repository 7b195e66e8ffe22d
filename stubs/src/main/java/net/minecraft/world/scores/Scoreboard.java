/* Stand-in for Minecraft's Scoreboard, written from the mod's calls. */
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The teams, and which team each entry (a player's name) is on. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    // getPlayerTeam: the team with this name, or null
    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    // addPlayerTeam
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(name);
        teams.put(name, t);
        return t;
    }

    // getPlayersTeam: the team this entry is on, or null
    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }

    // addPlayerToTeam: leaves any other team first
    public boolean m_6546_(String player, PlayerTeam team) {
        if (m_83500_(player) != null) m_83495_(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    // removePlayerFromTeam
    public boolean m_83495_(String player) {
        PlayerTeam t = teamsByPlayer.remove(player);
        return t != null && t.getPlayers().remove(player);
    }
}
