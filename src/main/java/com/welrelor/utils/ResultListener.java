package com.welrelor.utils;

import android.support.annotation.Nullable;

/**
 * Callback that receives one result, and that result may be null.
 */
public interface ResultListener<T> {
    void onResult(@Nullable T value);
}
