package dorlero.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class VialMixerUtil {
    // player tag look-up
    public static final String TAG_VIAL_MIXER = "title_vial_mixer";

    // item stamp in root NBT
    public static final String MIXER_STAMP_KEY = "cwe_vial_mixer";

    private VialMixerUtil() {}

    /** Player carries the “vial mixer” title tag. */
    public static boolean isVialMixer(Player p) {
        // A null player is never a mixer.
        return p != null && p.m_19880_().contains(TAG_VIAL_MIXER);
    }

    /** Item carries the mixer stamp. */
    public static boolean hasMixerStamp(ItemStack stack) {
        // An empty stack, or one with no tag, counts as unstamped.
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(MIXER_STAMP_KEY);
    }

    /** Stamp an item as mixer-crafted. */
    public static void stamp(ItemStack stack) {
        // Empty stacks are never stamped.
        if (stack == null || stack.m_41619_()) return;
        stack.m_41784_().m_128379_(MIXER_STAMP_KEY, true);
    }

    /** Remove the mixer stamp, dropping the tag if it becomes empty. */
    public static void clearStamp(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        CompoundTag tag = stack.m_41783_();
        // A stack without a tag has nothing to remove and is left unchanged.
        if (tag == null) return;
        tag.m_128473_(MIXER_STAMP_KEY);
        if (tag.m_128456_()) stack.m_41751_(null);
    }
}
