/*
 * Stores one movement skill id as a string in a boots stack's tag and checks a player's feet-slot
 * item against a MovementIds value. Reads treat an empty stack, a missing key or a blank string as
 * no skill, and the match ignores case.
 */
package dorlero.move;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * 把“移动技能ID”存在靴子NBT里：CompoundTag 根 -> "dorlero.moveId" -> String
 */
public final class MoveOnBootsUtil {
    public static final String NBT_MOVE_KEY = "dorlero.moveId";

    private MoveOnBootsUtil() {}

    public static ItemStack getBoots(Player p) {
        return p.m_6844_(EquipmentSlot.FEET);
    }

    public static String getMoveId(ItemStack boots) {
        if (boots.m_41619_()) return null;
        CompoundTag tag = boots.m_41783_();
        if (tag != null && tag.m_128441_(NBT_MOVE_KEY)) {
            String s = tag.m_128461_(NBT_MOVE_KEY);
            // Blank values come back as null, so callers need only one absence check.
            return s.isBlank() ? null : s;
        }
        return null;
    }

    public static void setMoveId(ItemStack boots, String moveId) {
        if (boots.m_41619_()) return;
        CompoundTag tag = boots.m_41784_();
        // Null or blank removes the key instead of writing an empty value, which matches how
        // getMoveId reads a blank as absent.
        if (moveId == null || moveId.isBlank()) {
            tag.m_128473_(NBT_MOVE_KEY);
            if (tag.m_128456_()) boots.m_41751_(null); // 保持整洁
        } else {
            tag.m_128359_(NBT_MOVE_KEY, moveId);
        }
    }

    public static boolean has(Player p, MovementIds move) {
        ItemStack boots = getBoots(p);
        String id = getMoveId(boots);
        // The comparison ignores case, so a stored "MoonWalk" still matches MOONWALK's "moonwalk".
        return id != null && id.equalsIgnoreCase(move.id);
    }

    public static boolean isBoots(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem ai && ai.m_266204_() == ArmorItem.Type.BOOTS;
    }
}
