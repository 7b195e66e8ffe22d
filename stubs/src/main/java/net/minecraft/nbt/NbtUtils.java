/* Stand-in for Minecraft's NbtUtils, written from the mod's calls. */
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;

public class NbtUtils {
    // writeBlockPos: {X, Y, Z}
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("X", pos.m_123341_());
        t.m_128405_("Y", pos.m_123342_());
        t.m_128405_("Z", pos.m_123343_());
        return t;
    }

    // writeGameProfile: the profile's name and id into the tag
    public static CompoundTag m_129230_(CompoundTag t, com.mojang.authlib.GameProfile profile) {
        if (profile.getName() != null) t.m_128359_("Name", profile.getName());
        if (profile.getId() != null) t.m_128362_("Id", profile.getId());
        return t;
    }

    // readBlockPos
    public static BlockPos m_129239_(CompoundTag t) {
        return new BlockPos(t.m_128451_("X"), t.m_128451_("Y"), t.m_128451_("Z"));
    }
}
