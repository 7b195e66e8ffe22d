/* Stand-in for Minecraft's PotionUtils, written from the mod's calls. */
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/** A potion stack's tag: "Potion" names the base potion, "CustomPotionEffects" lists extra effects. */
public class PotionUtils {
    // getPotion: the base potion named in the tag, EMPTY if none or unknown
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        Potion p = tag == null ? null : BuiltInRegistries.POTION.m_7745_(ResourceLocation.m_135820_(tag.getString("Potion")));
        return p == null ? Potions.EMPTY : p;
    }

    // getCustomEffects
    public static List<MobEffectInstance> m_43571_(ItemStack stack) {
        List<MobEffectInstance> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return out;
        ListTag list = tag.getList("CustomPotionEffects", 10);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance e = MobEffectInstance.m_19560_(list.getCompound(i));
            if (e != null) out.add(e);
        }
        return out;
    }

    // setCustomEffects: appends the effects to the stack's list
    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return stack;
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.getList("CustomPotionEffects", 10);
        for (MobEffectInstance e : effects) list.add(e.m_19555_(new CompoundTag()));
        tag.put("CustomPotionEffects", list);
        return stack;
    }

    // getColor: the effects' colours mixed, each weighted by its level
    public static int m_43564_(Collection<MobEffectInstance> effects) {
        float r = 0, g = 0, b = 0;
        int n = 0;
        for (MobEffectInstance e : effects) {
            int c = e.m_19544_().m_19484_();
            int w = e.m_19564_() + 1;
            r += w * ((c >> 16) & 255);
            g += w * ((c >> 8) & 255);
            b += w * (c & 255);
            n += w;
        }
        return n == 0 ? 0 : ((int) (r / n) << 16) | ((int) (g / n) << 8) | (int) (b / n);
    }
}
