/* Stand-in for Minecraft's LocalPlayer, written from the mod's calls. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import host.Transcript;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The client's own player: a copy of its ServerPlayer (same UUID and profile), refreshed each client tick. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** Takes the server player's state, as the game's packets would bring it. */
    public void copyFrom(ServerPlayer sp) {
        // landing after a fall is seen on the client too: its own fallOn (LivingFallEvent client-side)
        float fell = !m_20096_() && sp.m_20096_() ? f_19789_ : 0f;
        f_19789_ = sp.f_19789_;
        if (fell > 0) fallOn(fell);
        f_19790_ = sp.f_19790_;
        f_19791_ = sp.f_19791_;
        f_19792_ = sp.f_19792_;
        m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        m_146922_(sp.m_146908_());
        m_146926_(sp.m_146909_());
        f_20886_ = sp.f_20886_;
        f_20885_ = sp.f_20885_;
        f_20883_ = sp.f_20883_;
        f_19797_ = sp.f_19797_;
        m_20256_(sp.m_20184_());
        m_6853_(sp.m_20096_());
        m_6858_(sp.m_20142_());
        m_21153_(sp.m_21223_());
        m_21221_().clear();
        m_21221_().putAll(sp.m_21221_());
        Inventory mine = m_150109_();
        Inventory theirs = sp.m_150109_();
        for (int i = 0; i < theirs.m_6643_(); i++) mine.m_6836_(i, theirs.m_8020_(i).m_41777_());
        mine.selected = theirs.selected;
    }

    // hurt: the client's copy takes no damage; the server's player does
    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // isShiftKeyDown: the client's input, i.e. the sneak key
    @Override
    public boolean m_6144_() { return Minecraft.getInstance().f_91066_.f_92090_.m_90857_(); }

    // displayClientMessage: shown on this client's chat or action bar
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Transcript.print(m_36316_().getName() + (actionBar ? " actionbar" : ""), message.getString());
    }
}
