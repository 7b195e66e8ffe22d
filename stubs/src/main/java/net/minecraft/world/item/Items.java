/* Stand-in for Minecraft's Items, written from the mod's calls. */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's own items that the mod names or a player needs for its jobs. */
public class Items {
    public static final Item AIR = reg("air", new Item(new Item.Properties()));
    // GLASS_BOTTLE
    public static final Item f_42590_ = reg("glass_bottle", new Item(new Item.Properties()));
    public static final Item POTION = reg("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    // SPLASH_POTION
    public static final Item f_42736_ = reg("splash_potion", new SplashPotionItem(new Item.Properties().m_41487_(1)));
    public static final Item LINGERING_POTION = reg("lingering_potion", new LingeringPotionItem(new Item.Properties().m_41487_(1)));
    // PLAYER_HEAD
    public static final Item f_42680_ = reg("player_head", new Item(new Item.Properties()));
    // the mod only shows it as the particles tab icon; named for that use
    public static final Item f_151049_ = reg("tab_icon_particles", new Item(new Item.Properties()));
    // the mod only shows it as the styles tab icon; named for that use
    public static final Item f_42690_ = reg("tab_icon_styles", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = reg("iron_sword", new SwordItem(5.0F, new Item.Properties().durability(250)));
    public static final Item IRON_AXE = reg("iron_axe", new AxeItem(new Item.Properties().durability(250)));
    public static final Item IRON_BOOTS = reg("iron_boots",
            new ArmorItem(new ArmorMaterial() {}, ArmorItem.Type.BOOTS, new Item.Properties().durability(195)));

    private static Item reg(String id, Item item) { return BuiltInRegistries.ITEM.register(new ResourceLocation(id), item); }
}
