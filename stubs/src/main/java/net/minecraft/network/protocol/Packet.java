/* Stand-in for Minecraft's Packet, written from the mod's calls. */
package net.minecraft.network.protocol;

/** A message for a listener of type T; the host sends none over a wire. */
public interface Packet<T> {
}
