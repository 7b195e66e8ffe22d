/* Stand-in for Forge's RegisterCapabilitiesEvent, written from the mod's calls. */
package net.minecraftforge.common.capabilities;

/** Fired by the loader on the mod bus; each registered type's Capability becomes registered. */
public class RegisterCapabilitiesEvent extends net.minecraftforge.eventbus.api.Event {
    public <T> void register(Class<T> type) { CapabilityManager.get(type.getName()).register(); }
}
