/*
 * Single-use token items that carry a particle "spec" string under AU_SPEC in the stack's tag. A
 * player sneak-uses the token from the off hand to imprint that spec onto a main-hand sword or
 * axe, under the weapon's "cwe" compound. The static factories build tokens for four kinds of
 * spec: "dust r g b scale", "item", "block", or a plain particle id. On the server, use validates
 * the weapon and the spec, then lets applyParticleSpec turn the spec into an "aura" compound,
 * consumes one token and syncs the inventory. The same spec decoding, via human, produces the chat
 * message and the tooltip label.
 */
package com.brarilin.dorlero.item;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.ForgeRegistries;

public class AuraParticleTokenItem extends Item {
    private static final String KEY_SPEC = "AU_SPEC";

    public AuraParticleTokenItem(Properties props) { super(props); }

    /**
     * The display name is upper-cased and styled aqua and bold; the spec is stored exactly as
     * given.
     */
    public static ItemStack makeSimpleParticleToken(ItemLike base, String displayName, String particleId, @Nullable String extraLore) {
        ItemStack s = new ItemStack(base);
        setSpec(s, particleId);
        s.m_41714_(Component.m_237113_(displayName.toUpperCase(Locale.ROOT)).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        return s;
    }

    public static ItemStack makeDustToken(ItemLike base, String displayName, float r, float g, float b, float scale) {
        // Writes the spec in the form that applyParticleSpec splits on whitespace; for example
        // 1.0, 0.2, 0.2 and 1.5 become "dust 1.0 0.2 0.2 1.5".
        String spec = "dust " + r + " " + g + " " + b + " " + scale;
        ItemStack s = new ItemStack(base);
        setSpec(s, spec);
        s.m_41714_(Component.m_237113_(displayName.toUpperCase(Locale.ROOT)).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        return s;
    }

    public static ItemStack makeDustToken(ItemLike base, String displayName, float r, float g, float b, float scale, @Nullable String extraLore) {
        return makeDustToken(base, displayName, r, g, b, scale);
    }

    public static ItemStack makeItemEchoToken(ItemLike base, String displayName, @Nullable String extraLore) {
        ItemStack s = new ItemStack(base);
        setSpec(s, "item");
        s.m_41714_(Component.m_237113_(displayName.toUpperCase(Locale.ROOT)).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        return s;
    }

    public static ItemStack makeBlockEchoToken(ItemLike base, String displayName, @Nullable String extraLore) {
        ItemStack s = new ItemStack(base);
        setSpec(s, "block");
        s.m_41714_(Component.m_237113_(displayName.toUpperCase(Locale.ROOT)).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD));
        return s;
    }

    // --- spec helpers ---
    public static void setSpec(ItemStack stack, String spec) {
        stack.m_41784_().m_128359_(KEY_SPEC, spec);
    }

    /**
     * Returns empty for a stack with no tag, and also when the key is missing or blank.
     */
    public static Optional<String> getSpec(ItemStack stack) {
        CompoundTag t = stack.m_41783_();
        if (t == null) return Optional.empty();
        String s = t.m_128461_(KEY_SPEC);
        return s == null || s.isEmpty() ? Optional.empty() : Optional.of(s);
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack token = player.m_21120_(hand);

        // Only an off-hand use while sneaking imprints; any other use passes through unchanged.
        if (hand == InteractionHand.OFF_HAND && player.m_6047_()) {
            // On the client the call returns early, so the checks, the NBT edit and the token
            // consumption happen only on the server.
            if (level.f_46443_) return InteractionResultHolder.m_19090_(token);

            ItemStack weapon = player.m_21205_();
            // An empty main hand fails this check too, since it is neither a sword nor an axe.
            if (weapon.m_41619_() || !((weapon.m_41720_() instanceof SwordItem) || (weapon.m_41720_() instanceof AxeItem))) {
                player.m_5661_(Component.m_237113_("Imprint failed: hold a sword/axe in your main hand.")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
                return InteractionResultHolder.m_19100_(token);
            }

            Optional<String> specOpt = getSpec(token);
            if (specOpt.isEmpty()) {
                player.m_5661_(Component.m_237113_("This token is blank.")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
                return InteractionResultHolder.m_19100_(token);
            }

            String spec = specOpt.get().trim();
            boolean ok = applyParticleSpec(weapon, player, spec);
            if (!ok) {
                player.m_5661_(Component.m_237113_("Couldn’t apply aura particle.")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
                return InteractionResultHolder.m_19100_(token);
            }

            // One token is consumed only after the weapon was written successfully; every failure
            // path returns the token untouched.
            token.m_41774_(1);
            sync(player);
            player.m_5661_(Component.m_237113_("Cursed Aura particle imprinted: ")
                    .m_7220_(Component.m_237113_(human(spec)).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD))
                    .m_130940_(ChatFormatting.GRAY), true);
            // Reached only on the server, so the client flag passed here is false.
            return InteractionResultHolder.m_19092_(token, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(token);
    }

    private static boolean applyParticleSpec(ItemStack weapon, Player player, String spec) {
        try {
            CompoundTag tag = weapon.m_41784_();
            // Reuses an existing "cwe" compound of the expected type, or starts a fresh one.
            CompoundTag root = tag.m_128425_("cwe", 10) ? tag.m_128469_("cwe") : new CompoundTag();

            String keepStyle = null;
            // A style on the "aura" entry overrides the root one; the kept style is copied into
            // both places, so it survives the new aura replacing the old one.
            if (root.m_128425_("style", 8)) keepStyle = root.m_128461_("style");
            if (root.m_128425_("aura", 10)) {
                CompoundTag lastAura = root.m_128469_("aura");
                if (lastAura.m_128425_("style", 8)) keepStyle = lastAura.m_128461_("style");
            }

            CompoundTag aura = new CompoundTag();
            if (keepStyle != null && !keepStyle.isEmpty()) {
                aura.m_128359_("style", keepStyle);
                root.m_128359_("style", keepStyle);
            }

            String lower = spec.toLowerCase(Locale.ROOT);
            // Matched on the lower-cased spec; "dust" needs at least four numbers after it, and a
            // value that is not a number throws, which the catch turns into false.
            if (lower.startsWith("dust")) {
                String[] parts = lower.split("\\s+");
                if (parts.length < 5) return false;
                float r = Float.parseFloat(parts[1]);
                float g = Float.parseFloat(parts[2]);
                float b = Float.parseFloat(parts[3]);
                float s = Float.parseFloat(parts[4]);
                aura.m_128359_("particle", "dust");
                aura.m_128350_("r", r);
                aura.m_128350_("g", g);
                aura.m_128350_("b", b);
                aura.m_128350_("scale", s);
            } else if ("item".equals(lower)) {
                // "item" records the registry id of the weapon being imprinted.
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(weapon.m_41720_());
                if (id == null) return false;
                aura.m_128359_("particle", "item");
                aura.m_128359_("item", id.toString());
            } else if ("block".equals(lower)) {
                // "block" ray-casts from the player's view, ignoring fluids, and records the id of
                // the block being looked at; a miss fails the imprint.
                BlockHitResult hit = Item.m_41435_(player.m_9236_(), player, ClipContext.Fluid.NONE);
                if (hit == null || hit.m_6662_() != HitResult.Type.BLOCK) return false;
                BlockPos pos = hit.m_82425_();
                BlockState bs = player.m_9236_().m_8055_(pos);
                ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(bs.m_60734_());
                if (id == null) return false;
                aura.m_128359_("particle", "block");
                aura.m_128359_("block", id.toString());
            } else {
                // any other spec is stored as the particle id
                aura.m_128359_("particle", spec);
            }

            // The old aura compound is replaced as a whole, so keys other than the kept style are
            // dropped.
            root.m_128365_("aura", aura);
            tag.m_128365_("cwe", root);
            weapon.m_41751_(tag);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void sync(Player player) {
        // Runs only on the server, where it marks the inventory changed and broadcasts changes
        // from the player's open menu.
        if (!player.m_9236_().f_46443_) {
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Labels a spec for display; for example "minecraft:soul_fire_flame" becomes "SOUL FIRE
     * FLAME". Unlike the "item" and "block" checks, the "dust" prefix check is case-sensitive.
     */
    private static String human(String spec) {
        if (spec.startsWith("dust")) return "DUST";
        if ("item".equalsIgnoreCase(spec)) return "ITEM ECHO";
        if ("block".equalsIgnoreCase(spec)) return "BLOCK ECHO";
        if (spec.contains(":")) {
            String last = spec.substring(spec.indexOf(':')+1);
            return last.replace('_',' ').toUpperCase(Locale.ROOT);
        }
        return spec.toUpperCase(Locale.ROOT);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        getSpec(stack).ifPresent(spec -> tooltip.add(Component.m_237113_("Spec: ").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(Component.m_237113_(human(spec)).m_130940_(ChatFormatting.AQUA))));
        tooltip.add(Component.m_237113_("Off-hand + Sneak-Use: Imprint onto main-hand sword/axe.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("A single-use talisman that binds a cursed aura particle.").m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
    }
}
