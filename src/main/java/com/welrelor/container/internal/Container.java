package com.welrelor.container.internal;

import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read-only view of a skin's files, with every path relative to the container root. A null or
 * empty path means the root.
 */
public interface Container {

    /** @throws IOException if native container implementation throws */
    @Nullable
    String[] list(@Nullable String relativePath) throws IOException;

    /** @throws IOException if native container implementation throws */
    @Nullable
    InputStream open(@Nullable String relativePath) throws IOException;

    /** @throws IOException if native container implementation throws */
    long sizeOf(@Nullable String relativePath) throws IOException;

}
