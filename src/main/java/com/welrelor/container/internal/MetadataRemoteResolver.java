/*
 * Supplies remote parameter values by remote key and locale; MetadataParser checks isSupported for
 * a locale before calling resolve.
 */
package com.welrelor.container.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface MetadataRemoteResolver {

    boolean isSupported(@NonNull String remoteKey, @Nullable String localeName);

    @Nullable
    String resolve(@NonNull String remoteKey, @Nullable String localeName, @NonNull String parameterName);
}
