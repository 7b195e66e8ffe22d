/* Stand-in for Minecraft's Item, written from the mod's calls. */
package net.minecraft.world.item;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A kind of item: stack size, durability, rarity, and the behaviour hooks a subclass overrides. */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;

    public Item(Properties props) {
        maxStackSize = props.maxDamage > 0 ? 1 : props.maxStackSize;
        maxDamage = props.maxDamage;
        rarity = props.rarity;
    }

    // asItem
    public Item m_5456_() { return this; }

    public int getMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    /** "item.ns.path", from the registry name. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    // getName
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(getDescriptionId()); }

    // use: the plain item does nothing and passes
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    // finishUsingItem
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) { return stack; }

    // getUseDuration
    public int m_8105_(ItemStack stack) { return 0; }

    // getUseAnimation
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    // appendHoverText: the plain item adds no lines
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    // isFoil: glints when enchanted
    public boolean m_5812_(ItemStack stack) { return stack.m_41782_() && !stack.m_41783_().getList("Enchantments", 10).isEmpty(); }

    // isBarVisible: shown while damaged
    public boolean m_142522_(ItemStack stack) { return stack.m_41773_() > 0; }

    // getBarWidth: 13 pixels at full durability
    public int m_142158_(ItemStack stack) { return Math.round(13.0F - stack.m_41773_() * 13.0F / Math.max(1, stack.m_41776_())); }

    // getBarColor: green at full durability to red when spent
    public int m_142159_(ItemStack stack) {
        float f = Math.max(0.0F, (stack.m_41776_() - stack.m_41773_()) / (float) Math.max(1, stack.m_41776_()));
        return Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    // getPlayerPOVHitResult: the block the player looks at within reach
    public static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.m_146892_();
        Vec3 to = eye.m_82549_(player.m_20154_().m_82490_(5.0));
        return level.m_45547_(new ClipContext(eye, to, ClipContext.Block.OUTLINE, fluid, player));
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(this);
        return id == null ? "unregistered item" : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;

        // stacksTo
        public Properties m_41487_(int max) {
            maxStackSize = max;
            return this;
        }

        // rarity
        public Properties m_41497_(Rarity r) {
            rarity = r;
            return this;
        }

        public Properties durability(int max) {
            maxDamage = max;
            return this;
        }
    }
}
