/* Stand-in for Forge's RegisterKeyMappingsEvent, written from the mod's calls. */
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the MOD bus so mods add their key mappings to the options. */
public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) { Minecraft.getInstance().f_91066_.keyMappings.add(key); }
}
