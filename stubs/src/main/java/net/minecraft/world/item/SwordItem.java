/* Stand-in for Minecraft's SwordItem, written from the mod's calls. */
package net.minecraft.world.item;

/** A sword: a tool that adds its damage to a hit. */
public class SwordItem extends TieredItem {
    private final float damage;

    public SwordItem(float damage, Properties props) {
        super(props);
        this.damage = damage;
    }

    /** Damage added to the bare-hand hit. */
    public float getDamage() { return damage; }
}
