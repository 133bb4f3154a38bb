/*
 * Reads skin resources out of a Container: image names with their MIME types, colors and
 * dimensions from XML files, files under a "files" directory, and one-row info cursors. Images sit
 * under images/<density>/ folders. The DensityHelper, built from the "images" listing at
 * construction, decides in which order the density folders are searched when one image is
 * resolved. The bulk readers report failures to CrashReporter and return empty results, while
 * openFile and resolveCompositeImagePath throw FileNotFoundException when nothing matches. The
 * "files" listing is fetched once and then kept for the life of the reader.
 */
package com.welrelor.container.internal;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Xml;

import com.welrelor.container.internal.density.DensityHelper;
import com.welrelor.container.internal.density.ResettableIterator;
import com.welrelor.crashreporter.CrashReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentReader {

    protected static final String LOG_TAG = "ContentReader";

    protected static final String COLORS_FILE = "colors.xml";
    protected static final String DIMENS_FILE = "dimens.xml";

    protected static final String FILES = "files";
    protected static final String IMAGES = "images";

    /**
     * Order in EXTENSIONS matters: ".9.png" must be tested before ".png", since both match a
     * nine-patch name, and otherwise "button.9.png" would yield the key "button.9".
     */
    protected static final String DOT_9_PNG = ".9.png";
    protected static final String DOT_PNG = ".png";
    protected static final String DOT_JPG = ".jpg";
    protected static final String[] EXTENSIONS = new String[] { DOT_9_PNG, DOT_PNG, DOT_JPG };

    protected static final char DOT = '.';
    protected static final char SLASH = '/';

    protected static final String COLUMN_DISPLAY_NAME = "_display_name";
    protected static final String COLUMN_SIZE = "_size";
    protected static final String[] COLUMNS_ALL = {COLUMN_DISPLAY_NAME, COLUMN_SIZE};
    /**
     * MIME_FORWARD maps an extension to its type; MIME_BACKWARD maps a type to the extensions to
     * try for it, with plain PNG before nine-patch.
     */
    protected static final Map<String, String> MIME_FORWARD;
    protected static final Map<String, String[]> MIME_BACKWARD;

    static {
        MIME_FORWARD = new HashMap<>();
        MIME_FORWARD.put(DOT_9_PNG, "image/png");
        MIME_FORWARD.put(DOT_PNG, "image/png");
        MIME_FORWARD.put(DOT_JPG, "image/jpeg");

        MIME_BACKWARD = new HashMap<>();
        MIME_BACKWARD.put("image/png", new String[] { DOT_PNG, DOT_9_PNG });
        MIME_BACKWARD.put("image/jpeg", new String[] { DOT_JPG });
    }

    @NonNull
    private final Container container;
    @NonNull
    private final DensityHelper densityHelper;
    private final boolean lowRamDevice;

    /**
     * Null until getFilesList first succeeds; after that it holds the listing, possibly empty, and
     * is never refreshed.
     */
    @Nullable
    private String[] cachedFilesList;

    public ContentReader(@NonNull Container container, boolean isLowRamDevice) {
        this.container = container;
        // The density folders are listed here, so the container must already be readable when the
        // reader is built.
        this.densityHelper = new DensityHelper(containerListNonNull(IMAGES));

        this.lowRamDevice = isLowRamDevice;
    }

    @NonNull
    private String[] containerListNonNull(@NonNull String relativePath) {
        String[] list;
        try {
            list = this.container.list(relativePath);
        } catch (IOException e) {
            CrashReporter.report(e);
            list = null;
        }

        // A failed and a null listing both become an empty array, so callers can iterate without
        // checks.
        return list == null ? new String[0] : list;
    }

    @NonNull
    public Map<String, String> readImages() {
        // All density folders write into one sorted map, so an image present in several densities
        // appears once, with the type from the last folder visited.
        Map<String, String> result = new TreeMap<>();

        for (String density : this.densityHelper.all()) {
            String relativePath = IMAGES + SLASH + density;

            for (String file : containerListNonNull(relativePath)) {
                if (file == null) {
                    continue; // skip null entries
                }

                for (String extension : EXTENSIONS) {
                    if (file.endsWith(extension)) {
                        // For "logo.9.png" this stores key "logo" with type "image/png".
                        String key = file.substring(0, file.length() - extension.length());
                        result.put(key, MIME_FORWARD.get(extension));
                        break; // name-matching for-loop
                    }
                }
            }
        }

        return result;
    }

    @NonNull
    public Map<String, Integer> readColors() {
        // Try-with-resources closes the stream; a missing file or malformed XML is reported and
        // yields an empty map.
        try (InputStream is = this.container.open(COLORS_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            parser.setInput(is, null);

            return ColorParser.parseColors(parser);

        } catch (XmlPullParserException | IOException e) {
            CrashReporter.report(e);
        }

        return new HashMap<>();
    }

    @NonNull
    public Map<String, Float> readDimens(@NonNull DisplayMetrics metrics) {
        try (InputStream is = this.container.open(DIMENS_FILE)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            parser.setInput(is, null);

            // The display metrics are passed through to DimenParser along with the parser.
            return DimenParser.parseDimens(parser, metrics);

        } catch (XmlPullParserException | IOException e) {
            CrashReporter.report(e);
        }

        return new HashMap<>();
    }

    public InputStream openFile(@NonNull String localName) throws IOException {
        final int nameLength = localName.length();

        // For localName "font", the entries "font", "font.ttf" and "font.a.b" match, but
        // "fontbig.ttf" does not; the first match in listing order wins.
        for (String containerFile : getFilesList()) {
            if (containerFile != null &&
                    containerFile.startsWith(localName) &&
                    (containerFile.length() == nameLength || containerFile.charAt(nameLength) == DOT)) {
                // matches the local name either exactly or followed by an extension,
                // i.e. everything after the local name ends is extension

                String fullName = FILES + SLASH + containerFile;
                return this.container.open(fullName);
            }
        }

        throw new FileNotFoundException();
    }

    @NonNull
    private String[] getFilesList() throws IOException {
        String[] list = this.cachedFilesList;
        // Unlike containerListNonNull, an IOException here reaches the caller and leaves the cache
        // unset, so the next call lists again.
        if (list == null) {
            list = this.container.list(FILES);
            if (list == null) {
                list = new String[0];
            }

            this.cachedFilesList = list;
        }

        return list;
    }

    public InputStream openImage(@NonNull String localName, @Nullable String profileImageType, int density)
            throws IOException {
        return this.container.open(resolveCompositeImagePath(localName, profileImageType, density));
    }

    public String resolveCompositeImagePath(@NonNull String name, @Nullable String type, int density)
            throws FileNotFoundException {
        // A null or unknown type falls back to every extension, while "image/jpeg" tries only
        // ".jpg".
        String[] extensions = MIME_BACKWARD.get(type);
        if (extensions == null) {
            extensions = EXTENSIONS;
        }

        // Device memory picks the search order: low-RAM devices use the helper's upscale iterator
        // and others its downscale iterator, both keyed by the requested density.
        ResettableIterator<String> targetIterator = this.lowRamDevice ?
                this.densityHelper.upscaleIterator(density) :
                this.densityHelper.downscaleIterator(density);

        // Extensions form the outer loop, so all densities are tried with ".png" before any with
        // ".9.png"; reset() rewinds the density iterator for the next extension.
        for (String extension : extensions) {
            while (targetIterator.hasNext()) {
                String targetPath = IMAGES + SLASH + targetIterator.next() + SLASH + name + extension;
                if (hasFile(targetPath)) {
                    return targetPath;
                }
            }

            targetIterator.reset();
        }

        throw new FileNotFoundException(name);
    }

    private boolean hasFile(@NonNull String name) {
        try {
            // A file counts as present only when its size is above zero, so an empty file or any
            // IO failure counts as missing.
            return this.container.sizeOf(name) > 0L;
        } catch (IOException e) {
            return false;
        }
    }

    @Nullable
    public String getMimeType(@NonNull String path) {
        for (String extension : EXTENSIONS) {
            if (path.endsWith(extension)) {
                return MIME_FORWARD.get(extension);
            }
        }

        return null;
    }

    /**
     * A null projection selects both columns. An unknown column, or a size that cannot be read,
     * leaves null in that cell, and the cursor always holds exactly one row.
     */
    public Cursor readFileInfo(@NonNull String path, @Nullable String[] columns) {
        if (columns == null) {
            columns = COLUMNS_ALL;
        }

        Object[] row = new Object[columns.length];
        for (int i = 0, size = columns.length; i < size; i++) {
            String column = columns[i];
            switch (column) {
                case COLUMN_DISPLAY_NAME:
                    // The display name is the last path segment, e.g. "icon.png" for
                    // "images/xhdpi/icon.png".
                    File file = new File(path);
                    row[i] = file.getName();
                    break;

                case COLUMN_SIZE:
                    try {
                        row[i] = this.container.sizeOf(path);
                    } catch (IOException e) {
                        CrashReporter.report(e);
                    }
                    break;
            }
        }

        MatrixCursor result = new MatrixCursor(columns, 1);
        result.addRow(row);
        return result;
    }

}
