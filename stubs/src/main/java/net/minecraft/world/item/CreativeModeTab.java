/* Stand-in for Minecraft's CreativeModeTab, written from the mod's calls. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** A creative tab: title, icon and a generator that lists its items. */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return title; }

    /** Runs the generator afresh, so registry changes show up. */
    public List<ItemStack> getDisplayItems(ItemDisplayParameters params) {
        List<ItemStack> out = new ArrayList<>();
        generator.accept(params, out::add);
        return out;
    }

    /**
     * Only the permission flag is carried; Minecraft's parameters also hold the enabled feature
     * flags and a registry lookup.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {}

    /**
     * Minecraft's Output also takes a tab visibility, with this one-argument form as its default.
     */
    public interface Output {
        // accept
        void m_246342_(ItemStack stack);
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator generator = (p, o) -> {};

        // title
        public Builder m_257941_(Component t) {
            title = t;
            return this;
        }

        // icon
        public Builder m_257737_(Supplier<ItemStack> i) {
            icon = i;
            return this;
        }

        // displayItems
        public Builder m_257501_(DisplayItemsGenerator g) {
            generator = g;
            return this;
        }

        // build
        public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, generator); }
    }
}
