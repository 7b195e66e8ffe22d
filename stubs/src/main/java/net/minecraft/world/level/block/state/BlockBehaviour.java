/* Stand-in for Minecraft's BlockBehaviour, written from the mod's calls. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.PushReaction;

/** A block's fixed behaviour, from its Properties. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** Built in the builder style: Properties.m_284310_().m_60955_()... */
    public static class Properties {
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean air;
        boolean liquid;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.f_56742_;
        PushReaction pushReaction = PushReaction.NORMAL;

        // of
        public static Properties m_284310_() { return new Properties(); }

        // noOcclusion
        public Properties m_60955_() { canOcclude = false; return this; }

        // noCollission
        public Properties m_60910_() { hasCollision = false; return this; }

        // sound
        public Properties m_60918_(SoundType s) { soundType = s; return this; }

        // strength: destroy time and explosion resistance
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }

        // pushReaction
        public Properties m_278166_(PushReaction r) { pushReaction = r; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties air() { air = true; return this; }

        public Properties liquid() { liquid = true; return this; }
    }
}
