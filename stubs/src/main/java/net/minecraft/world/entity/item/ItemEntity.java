/* Stand-in for Minecraft's ItemEntity, written from the mod's calls. */
package net.minecraft.world.entity.item;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

/** An item stack lying in the level; players that touch it pick it up (EntityItemPickupEvent may cancel). */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay = 10;
    /** Who threw it, if a player did. */
    public UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack stack) { item = stack; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    @Override
    protected double gravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        for (Entity e : new ArrayList<>(m_9236_().entities())) {
            if (m_213877_()) return;
            if (e instanceof Player p && p.m_6084_() && Math.abs(p.m_20185_() - m_20185_()) < 1.3 && Math.abs(p.m_20189_() - m_20189_()) < 1.3
                    && m_20186_() > p.m_20186_() - 1 && m_20186_() < p.m_20186_() + p.m_20206_() + 1) playerTouch(p);
        }
    }

    /** Picked up into the player's inventory, whole or in part. */
    public void playerTouch(Player p) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || p.isSpectator()) return;
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(p, this))) return;
        p.m_150109_().m_36054_(item);
        if (item.m_41619_()) m_146870_();
    }
}
