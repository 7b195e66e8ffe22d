/* Stand-in for Forge's CapabilityToken, written from the mod's calls. */
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Subclassed anonymously as {@code new CapabilityToken<X>(){}} so that X can be read back. */
public abstract class CapabilityToken<T> {
    /** The class name of T, from the anonymous subclass's generic superclass. */
    protected final String getType() {
        Type t = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (t instanceof ParameterizedType p ? p.getRawType() : t).getTypeName();
    }
}
