/* Stand-in for Forge's PotionBrewEvent, written from the mod's calls. */
package net.minecraftforge.event.brewing;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** A brewing stand's slots while it brews: 0-2 the bottles, 3 the ingredient. Listeners edit them in place. */
public class PotionBrewEvent extends Event {
    private final NonNullList<ItemStack> stacks;

    protected PotionBrewEvent(NonNullList<ItemStack> stacks) { this.stacks = stacks; }

    public ItemStack getItem(int index) { return stacks.get(index); }
    public void setItem(int index, ItemStack stack) { stacks.set(index, stack); }

    /** Fired before the vanilla brew; cancelling skips it, so the slots set here are the result. */
    @Cancelable
    public static class Pre extends PotionBrewEvent {
        public Pre(NonNullList<ItemStack> stacks) { super(stacks); }
    }
}
