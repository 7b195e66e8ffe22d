/* Stand-in for Minecraft's ItemStack, written from the mod's calls. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/** An item, a count and an optional tag; damage lives in the tag under "Damage", a custom name under display.Name. */
public final class ItemStack {
    // EMPTY
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** Reads {id, Count, tag}; an unknown id goes to MissingMappingsEvent, and gives EMPTY unless remapped. */
    public static ItemStack of(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.m_135820_(nbt.getString("id"));
        Item it = BuiltInRegistries.ITEM.m_7745_(id);
        if (it == null && id != null) it = net.minecraftforge.registries.MissingMappingsEvent.resolve(net.minecraftforge.registries.ForgeRegistries.Keys.ITEMS, id);
        if (it == null || it == Items.AIR) return EMPTY;
        ItemStack s = new ItemStack(it, nbt.getByte("Count"));
        if (nbt.contains("tag", 10)) s.tag = nbt.getCompound("tag").copy();
        return s;
    }

    /** Writes {id, Count, tag} into nbt and returns it. */
    public CompoundTag save(CompoundTag nbt) {
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(m_41720_());
        nbt.putString("id", id == null ? "minecraft:air" : id.toString());
        nbt.putByte("Count", (byte) count);
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    // isEmpty
    public boolean m_41619_() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public boolean isEmpty() { return m_41619_(); }

    // getItem
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    // is(Item)
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public boolean is(Item other) { return m_150930_(other); }

    // getCount
    public int m_41613_() { return m_41619_() ? 0 : count; }

    // setCount
    public void m_41764_(int n) { count = n; }

    public void grow(int n) { count += n; }

    // shrink
    public void m_41774_(int n) { count -= n; }

    public void shrink(int n) { m_41774_(n); }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_41777_();
        out.count = k;
        count -= k;
        return out;
    }

    public int getMaxStackSize() { return m_41619_() ? 64 : item.getMaxStackSize(); }

    // copy
    public ItemStack m_41777_() {
        if (m_41619_()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.copy();
        return s;
    }

    public ItemStack copy() { return m_41777_(); }

    // hasTag
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.isEmpty(); }

    // getTag
    public CompoundTag m_41783_() { return tag; }

    public CompoundTag getTag() { return m_41783_(); }

    // getOrCreateTag (EMPTY is shared, so it hands out a detached tag)
    public CompoundTag m_41784_() {
        if (this == EMPTY) return new CompoundTag();
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag getOrCreateTag() { return m_41784_(); }

    // setTag (null removes it)
    public void m_41751_(CompoundTag t) {
        if (this != EMPTY) tag = t;
    }

    // getDamageValue
    public int m_41773_() { return tag == null ? 0 : tag.getInt("Damage"); }

    public int getDamageValue() { return m_41773_(); }

    // setDamageValue
    public void m_41721_(int d) { m_41784_().putInt("Damage", Math.max(0, d)); }

    public void setDamageValue(int d) { m_41721_(d); }

    // getMaxDamage
    public int m_41776_() { return m_41619_() ? 0 : item.getMaxDamage(); }

    public int getMaxDamage() { return m_41776_(); }

    // isDamageableItem: has durability and is not Unbreakable
    public boolean m_41763_() { return m_41776_() > 0 && (tag == null || !tag.getBoolean("Unbreakable")); }

    public boolean isDamageableItem() { return m_41763_(); }

    // getHoverName: the custom name, else the item's name
    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.getCompound("display");
        if (display != null && display.contains("Name", 8)) {
            try {
                return Component.m_237113_(JsonParser.parseString(display.getString("Name")).getAsJsonObject().get("text").getAsString());
            } catch (RuntimeException ignored) {
                // an unreadable name falls back to the item's own
            }
        }
        return m_41720_().m_7626_(this);
    }

    // setHoverName: stored as JSON text under display.Name
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().getCompound("display");
        if (name == null) {
            display.remove("Name");
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("text", name.getString());
            display.putString("Name", o.toString());
        }
        m_41784_().put("display", display);
        return this;
    }

    public int getUseDuration() { return m_41720_().m_8105_(this); }

    public ItemStack finishUsingItem(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity user) {
        return m_41720_().m_5922_(this, level, user);
    }

    /** Name first, then the item's own lines, then ItemTooltipEvent listeners'. */
    public List<Component> getTooltipLines(Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41782_() ? a.tag : null, b.m_41782_() ? b.tag : null);
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
