/*
 * Single-use sigil items that carry a style id (and an optional hint) in their tag. A player
 * sneak-uses one from the off hand to write that style onto the main-hand sword or axe under
 * cwe.aura. On the server, use checks the weapon and the bound style, skips the write when the
 * weapon already has the same style (ignoring case), and otherwise writes the style and consumes
 * the sigil. The particle token elsewhere in this package keeps cwe.aura.style when it rebuilds
 * the aura, so a style set here survives a later particle imprint.
 */
package com.brarilin.dorlero.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuraStyleSigilItem extends Item {
    public AuraStyleSigilItem(Properties props) {
        super(props);
    }

    public static ItemStack makeStyleSigil(ItemLike base, String prettyName, String styleId, String hint) {
        ItemStack s = new ItemStack(base);
        CompoundTag tag = s.m_41784_();
        tag.m_128359_("style_id", styleId);
        s.m_41714_(Component.m_237113_(prettyName));
        // The hint is stored only when non-empty, so the tooltip shows it only for sigils built
        // with one.
        if (hint != null && !hint.isEmpty()) tag.m_128359_("hint", hint);
        return s;
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack sigil = player.m_21120_(hand);

        if (hand == InteractionHand.OFF_HAND && player.m_6144_()) {
            // Returns early on the client, so the weapon edit and consuming the sigil happen only
            // on the server.
            if (level.f_46443_) return InteractionResultHolder.m_19090_(sigil);

            ItemStack target = player.m_21205_();
            if (!(target.m_41720_() instanceof SwordItem) && !(target.m_41720_() instanceof AxeItem)) {
                player.m_5661_(Component.m_237113_("Hold a sword or axe in your main hand.")
                        .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19098_(sigil);
            }

            CompoundTag sigTag = sigil.m_41784_();
            String styleId = sigTag.m_128461_("style_id");
            if (styleId == null || styleId.isEmpty()) {
                player.m_5661_(Component.m_237113_("This sigil has no style bound.")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19098_(sigil);
            }

            String current = getWeaponStyle(target);
            // Compared ignoring case; an unstyled weapon yields "", which never equals a bound
            // style because empty ids are rejected above.
            if (styleId.equalsIgnoreCase(current)) {
                player.m_5661_(Component.m_237113_("Your weapon already bears this style.")
                        .m_130940_(ChatFormatting.YELLOW), true);
                // Nothing is consumed when the style is already present.
                return InteractionResultHolder.m_19090_(sigil);
            }

            setWeaponStyle(target, styleId);
            sigil.m_41774_(1); // single use

            player.m_5661_(Component.m_237113_("Imprinted style: ")
                    .m_7220_(Component.m_237113_(styleId).m_130940_(ChatFormatting.AQUA))
                    .m_130940_(ChatFormatting.GREEN), true);

            return InteractionResultHolder.m_19090_(sigil);
        }
        return InteractionResultHolder.m_19098_(sigil);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The "Style:" line appears only when a style id is bound.
        String styleId = stack.m_41784_().m_128461_("style_id");
        if (styleId != null && !styleId.isEmpty()) {
            tooltip.add(Component.m_237113_("Style: ")
                    .m_7220_(Component.m_237113_(styleId).m_130940_(ChatFormatting.AQUA))
                    .m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237113_("Off-hand + Sneak: Imprint style onto a sword/axe.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        String hint = stack.m_41784_().m_128461_("hint");
        if (hint != null && !hint.isEmpty()) {
            tooltip.add(Component.m_237113_(hint).m_130940_(ChatFormatting.GRAY));
        }
    }

    @NotNull
    private static String getWeaponStyle(ItemStack weapon) {
        CompoundTag root = weapon.m_41784_().m_128469_("cwe");
        CompoundTag aura = root.m_128469_("aura");
        if (aura.m_128441_("style")) return aura.m_128461_("style");
        if (aura.m_128441_("aura_style")) return aura.m_128461_("aura_style");
        return "";
    }

    /**
     * Writes the same id under both "style" and "aura_style" and stores the compounds back up the
     * chain, so the weapon's tag holds the change even when "cwe" or "aura" did not exist before.
     */
    private static void setWeaponStyle(ItemStack weapon, String styleId) {
        CompoundTag tag = weapon.m_41784_();
        CompoundTag root = tag.m_128469_("cwe");
        CompoundTag aura = root.m_128469_("aura");
        aura.m_128359_("style", styleId);
        aura.m_128359_("aura_style", styleId);
        root.m_128365_("aura", aura);
        tag.m_128365_("cwe", root);
        weapon.m_41751_(tag);
    }
}
