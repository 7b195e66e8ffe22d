/* Stand-in for Forge's LazyOptional, written from the mod's calls. */
package net.minecraftforge.common.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value made on first use by its supplier; empty when there is none or after invalidate(). */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }

    public static <T> LazyOptional<T> empty() { return EMPTY.cast(); }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    private T get() {
        if (!valid || supplier == null) return null;
        // A null from the supplier throws NullPointerException here; Forge's LazyOptional throws
        // IllegalStateException.
        if (value == null) value = Objects.requireNonNull(supplier.get(), "LazyOptional supplier gave null");
        return value;
    }

    public boolean isPresent() { return valid && supplier != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = get();
        if (v != null) consumer.accept(v);
    }

    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T v = get();
        // Runs the mapper now and gives empty on a null result; Forge's map defers the mapper to
        // the new optional's first use.
        U u = v == null ? null : mapper.apply(v);
        return u == null ? empty() : of(() -> u);
    }

    public T orElse(T other) {
        T v = get();
        return v != null ? v : other;
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exception) throws X {
        T v = get();
        if (v == null) throw exception.get();
        return v;
    }

    public Optional<T> resolve() { return Optional.ofNullable(get()); }

    /** The holder is gone: from now on this is empty. */
    public void invalidate() { if (this != EMPTY) valid = false; }
}
