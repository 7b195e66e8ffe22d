/* Stand-in for Minecraft's MenuProvider, written from the mod's calls. */
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something that opens a titled menu. */
public interface MenuProvider extends MenuConstructor {
    // getDisplayName
    Component m_5446_();
}
