/* Stand-in for Minecraft's PlayerTeam, written from the mod's calls. */
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** A scoreboard team: its members' names, colour and name prefix. */
public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;
    private Component prefix = Component.m_237113_("");

    public PlayerTeam(String name) { this.name = name; }

    @Override
    public String m_5758_() { return name; }

    public Set<String> getPlayers() { return players; }

    // setColor
    public void m_83351_(ChatFormatting c) { color = c; }

    public ChatFormatting getColor() { return color; }

    // setPlayerPrefix
    public void m_83360_(Component p) { prefix = p; }

    /** A member's name as the team shows it: prefix, then the name, in the team colour. */
    public MutableComponent getFormattedName(Component name) {
        return Component.m_237113_("").m_7220_(prefix).m_7220_(name).m_130940_(color);
    }
}
