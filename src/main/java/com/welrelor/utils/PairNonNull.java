package com.welrelor.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Objects;

/**
 * Immutable pair that rejects null for either element at construction. Equality and hash code
 * combine both elements and also require the same runtime class.
 */
public class PairNonNull<F, S> {
    @NonNull
    public final F first;
    @NonNull
    public final S second;

    @NonNull
    private static <T> T nonNull(@Nullable T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public PairNonNull(@NonNull F first, @NonNull S second) {
        // The annotations are not enforced at runtime, so nonNull throws NullPointerException for
        // a null element before any field is set.
        this.first = nonNull(first);
        this.second = nonNull(second);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, an instance of a subclass never equals a plain
        // PairNonNull, even when both elements match.
        if (o == null || getClass() != o.getClass()) return false;
        PairNonNull<?, ?> pnn = (PairNonNull<?, ?>) o;
        return Objects.equals(first, pnn.first) && Objects.equals(second, pnn.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @NonNull
    public static <A, B> PairNonNull<A, B> create(@NonNull A first, @NonNull B second) {
        return new PairNonNull<>(first, second);
    }
}
