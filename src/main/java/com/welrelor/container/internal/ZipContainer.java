/*
 * Serves files from a zip archive through the Container methods list, open and sizeOf. The ZipFile
 * is opened lazily on first use and reopened after close. A root path is detected once and cached,
 * and getRealPath maps every caller path onto that root before entries are looked up.
 */
package com.welrelor.container.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipContainer implements Container, Closeable {

    @NonNull
    private final File file;
    /**
     * Computed once by getRootPath and kept even after close.
     */
    @Nullable
    private String rootPath;
    @Nullable
    private ZipFile zipFile;

    public ZipContainer(@NonNull File file) {
        this.file = file;
    }

    @NonNull
    private ZipFile getZipFile() throws IOException {
        if (zipFile == null) {
            zipFile = new ZipFile(file);
        }
        return zipFile;
    }

    @Override
    public void close() throws IOException {
        if (zipFile != null) {
            zipFile.close();
            zipFile = null;
        }
    }

    @NonNull
    private String getZipName() {
        String fileName = file.getName();
        if (fileName.endsWith(".zip")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        return fileName;
    }

    /**
     * Example: for pack.zip, an entry named pack makes pack the root, and then an entry
     * pack/assets makes that the root; without pack, an assets entry alone makes the root assets.
     */
    @NonNull
    private String getRootPath() throws IOException {
        if (rootPath != null) {
            return rootPath;
        }

        String root = "";
        String assetsFolder;

        String zipName = getZipName();
        if (getZipFile().getEntry(zipName) != null) {
            root = zipName;
        }

        assetsFolder = root.length() > 0 ? root + "/assets" : "assets";
        if (getZipFile().getEntry(assetsFolder) != null) {
            root = assetsFolder;
        }

        rootPath = root;
        return root;
    }

    @NonNull
    private String getRealPath(@Nullable String path, boolean asDir) throws IOException {
        if (path == null) {
            path = "";
        } else if (path.length() > 0) {
            if (path.equals("/")) {
                path = "";
            } else if (asDir && !path.endsWith("/")) {
                path += "/";
            }
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
        }

        String root = getRootPath();
        if (root.length() > 0) {
            if (path.length() > 0) {
                if (!path.startsWith(root)) {
                    path = root + "/" + path;
                }
            } else {
                path = asDir ? root + "/" : root;
            }
        }
        return path;
    }

    @Override
    @Nullable
    public String[] list(@Nullable String path) throws IOException {
        String realPath = getRealPath(path, true);

        SortedSet<String> children = null;

        Enumeration<? extends ZipEntry> entries = getZipFile().entries();
        if (entries != null) {
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry == null) {
                    continue;
                }

                String entryName = entry.getName();
                if (entryName == null) {
                    continue;
                }

                if (realPath.length() > 0) {
                    if (!entryName.startsWith(realPath)) {
                        continue;
                    } else {
                        entryName = entryName.substring(realPath.length());
                    }
                }

                if (entryName.length() > 0) {
                    String[] parts = entryName.split("/");
                    if (parts.length > 0) {
                        entryName = parts[0];
                    }

                    if (children == null) {
                        children = new TreeSet<>();
                    }

                    children.add(entryName);
                }
            }
        }

        // Null, not an empty array, signals that nothing lies under the path.
        return (children != null) ? children.toArray(new String[children.size()]) : null;
    }

    @NonNull
    private ZipEntry getZipEntry(@Nullable String path) throws IOException {
        String realPath = getRealPath(path, false);

        ZipEntry entry = getZipFile().getEntry(realPath);
        if (entry == null) {
            // The message carries the caller's path, not the rooted one.
            throw new FileNotFoundException(path);
        }

        return entry;
    }

    @Override
    @Nullable
    public InputStream open(@Nullable String path) throws IOException {
        ZipEntry entry = getZipEntry(path);
        try {
            return getZipFile().getInputStream(entry);
        }
        catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    @Override
    public long sizeOf(@Nullable String path) throws IOException {
        ZipEntry entry = getZipEntry(path);
        try {
            // ZipEntry.getSize returns -1 when the size is unknown.
            return entry.getSize();
        }
        catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

}
