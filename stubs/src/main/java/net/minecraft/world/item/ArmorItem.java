/* Stand-in for Minecraft's ArmorItem, written from the mod's calls. */
package net.minecraft.world.item;

/** An armour piece for one slot. */
public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(ArmorMaterial material, Type type, Properties props) {
        super(props);
        this.type = type;
    }

    // getType
    public Type m_266204_() { return type; }

    public enum Type { HELMET, CHESTPLATE, LEGGINGS, BOOTS }
}
