/*
 * Serves a skin's files out of an Android asset tree, treating one fixed root directory as the top
 * of a Container. Each public method first turns the caller's relative path into a full asset path
 * with resolveFullPath and then passes it to the AssetManager, so listing, opening and size
 * lookups all follow the same path rules.
 */
package com.welrelor.container.internal;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetsContainer implements Container {

    @NonNull
    private final AssetManager assets;
    @NonNull
    private final String root;

    public AssetsContainer(@NonNull AssetManager assets, @NonNull String root) {
        this.assets = assets;
        this.root = root;
    }

    /**
     * Joins root and relative path with exactly one slash between them: root "skin/" with
     * "/images" gives "skin/images", and root "skin" with "images" gives "skin/images". A null or
     * empty path returns the root unchanged and skips the leading-slash strip below.
     */
    @NonNull
    private String resolveFullPath(@Nullable String relativePath) {
        if (TextUtils.isEmpty(relativePath)) {
            return this.root;
        }

        String fullPath;
        boolean rootEndsSlash = this.root.endsWith("/");
        boolean relativeStartsSlash = relativePath.startsWith("/");
        if (rootEndsSlash && relativeStartsSlash) {
            fullPath = this.root + relativePath.substring(1);
        } else if (rootEndsSlash || relativeStartsSlash) {
            fullPath = this.root + relativePath;
        } else {
            fullPath = this.root + "/" + relativePath;
        }

        // With root "/" and path "a.png" the join gives "/a.png", which this step turns into
        // "a.png".
        if (fullPath.startsWith("/")) {
            // asset paths are relative to the assets root
            fullPath = fullPath.substring(1);
        }

        return fullPath;
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public String[] list(@Nullable String relativePath) throws IOException {
        return this.assets.list(resolveFullPath(relativePath));
    }

    /** {@inheritDoc} */
    @Nullable
    @Override
    public InputStream open(@Nullable String relativePath) throws IOException {
        return this.assets.open(resolveFullPath(relativePath));
    }

    /** {@inheritDoc} */
    @Override
    public long sizeOf(@Nullable String relativePath) throws IOException {
        // An empty path stands for the root directory itself, which has no file length, so zero is
        // returned instead of asking for a descriptor.
        if (TextUtils.isEmpty(relativePath)) {
            return 0L;
        }

        // openFd hands its argument to the AssetManager as is, so the path is resolved here first;
        // try-with-resources closes the descriptor once its length is read.
        try (AssetFileDescriptor fd = openFd(resolveFullPath(relativePath))) {
            return fd.getLength();
        }
    }

    /** @noinspection SameParameterValue*/
    public AssetFileDescriptor openFd(@NonNull String relativePath) throws IOException {
        return this.assets.openFd(relativePath);
    }

}
