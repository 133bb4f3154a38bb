package com.welrelor.utils;

import android.support.annotation.NonNull;

/**
 * Supplies a value whose getter is annotated as never null.
 */
public interface Holder<T> {
    @NonNull
    T get();
}
