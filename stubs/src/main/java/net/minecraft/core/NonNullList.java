/* Stand-in for Minecraft's NonNullList, written from the mod's calls. */
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/** A fixed-size list whose slots are never null; cleared slots hold the default value. */
public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;
    private final E defaultValue;

    private NonNullList(Object[] items, E defaultValue) {
        this.items = items;
        this.defaultValue = defaultValue;
    }

    /** size slots, all holding the default. */
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Object[] a = new Object[size];
        Arrays.fill(a, Objects.requireNonNull(defaultValue));
        return new NonNullList<>(a, defaultValue);
    }

    /** The given elements, with a default for clear(). */
    @SafeVarargs
    public static <E> NonNullList<E> of(E defaultValue, E... elements) {
        for (E e : elements) Objects.requireNonNull(e);
        return new NonNullList<>(elements.clone(), defaultValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int i) { return (E) items[i]; }

    @Override
    public E set(int i, E e) {
        E old = get(i);
        items[i] = Objects.requireNonNull(e);
        return old;
    }

    @Override
    public int size() { return items.length; }

    @Override
    public void clear() { Arrays.fill(items, defaultValue); }
}
