/* Stand-in for Forge's GenericEvent, written from the mod's calls. */
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** Listeners declared as Event<X> hear only the events whose generic type is X. */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) { this.type = type; }

    public Type getGenericType() { return type; }
}
