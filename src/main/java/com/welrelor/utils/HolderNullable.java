package com.welrelor.utils;

import android.support.annotation.Nullable;

/**
 * Supplies a value whose getter may return null.
 */
public interface HolderNullable<T> {
    @Nullable
    T get();
}
