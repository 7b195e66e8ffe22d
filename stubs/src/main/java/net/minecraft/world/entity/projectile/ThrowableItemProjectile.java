/* Stand-in for Minecraft's ThrowableItemProjectile, written from the mod's calls. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown projectile that shows (and carries) an item stack. */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    /** Thrown by a living entity: starts just below its eyes. */
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        m_6021_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());
        setOwner(owner);
    }

    // getDefaultItem: what it shows when no stack was set
    protected abstract Item m_7881_();

    // setItem
    public void m_37446_(ItemStack stack) { item = stack.m_41777_(); }

    public ItemStack getItem() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }
}
