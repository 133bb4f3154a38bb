/*
 * Reads metadata XML into a locale-to-id-to-value map through parseMetadataRaw, where each
 * parameter element carries an id and an optional locale and its text is the value. The map is
 * either wrapped in Metadata or flattened into a three-column MatrixCursor, and
 * parseMetadata(Cursor) rebuilds a Metadata from such a cursor. When a MetadataRemoteResolver is
 * given, the remoteKey attribute of the metadata element selects remote values. These replace XML
 * values per locale and can add rows for the device locale when the XML lacks it.
 */
package com.welrelor.container.internal;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MetadataParser {
    /**
     * Element names matched in parseMetadataRaw; REMOTE_KEY, LOCALE and ID are attribute names
     * read from those elements.
     */
    public static final String METADATA = "metadata";
    public static final String PARAMETER = "parameter";

    public static final String REMOTE_KEY = "remoteKey";

    public static final String LOCALE = "locale";
    public static final String ID = "id";

    /** Metadata projection column: parameter locale */
    public static final String COLUMN_LOCALE = "locale";
    /** Metadata projection column: parameter id */
    public static final String COLUMN_ID = "id";
    /** Metadata projection column: parameter text */
    public static final String COLUMN_VALUE = "value";

    private static final String LOG_TAG = "MetadataParser";

    private MetadataParser() {
    }

    @NonNull
    public static Metadata parseMetadata(@NonNull InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect it from the stream.
        parser.setInput(in, null);
        return parseMetadata(parser);
    }

    @NonNull
    public static Metadata parseMetadata(@NonNull XmlPullParser parser) throws IOException, XmlPullParserException {
        return new Metadata(parseMetadataRaw(parser, null));
    }

    public static Cursor parseMetadataIntoCursor(@NonNull XmlPullParser parser, @Nullable MetadataRemoteResolver remoteResolver) throws IOException, XmlPullParserException {
        // The one-slot array receives the remoteKey only when a resolver exists, so without one
        // remoteKey stays null and every resolver call below is skipped.
        String[] projectionOut = remoteResolver != null ? new String[1] : null;

        Map<String, Map<String, String>> metadata = parseMetadataRaw(parser, projectionOut);
        String [] columns = { COLUMN_LOCALE, COLUMN_ID, COLUMN_VALUE };
        String[] row = new String[columns.length];
        // The size passed is the number of locales and serves only as a starting capacity; each
        // row is one locale and id pair.
        MatrixCursor result = new MatrixCursor(columns, metadata.size());

        String remoteKey = (projectionOut != null) ? projectionOut[0] : null;

        // toString gives "en_US", the form that Metadata.resolve looks up.
        String currentLocaleFull = Locale.getDefault().toString();
        String currentLocaleLang = Locale.getDefault().getLanguage();
        boolean containsCurrentLocale = false;

        Set<String> allKeys = new HashSet<>();

        for (Map.Entry<String, Map<String, String>> locale : metadata.entrySet()) {
            String localeName = locale.getKey();
            // A locale gets remote values only if the resolver supports it for this key; even
            // then, an empty remote answer keeps the XML value.
            boolean remote = !TextUtils.isEmpty(remoteKey) && remoteResolver.isSupported(remoteKey, localeName);

            // Both forms count because Metadata.resolve tries the full locale and then the
            // language, so either would already serve the device.
            if (Objects.equals(currentLocaleFull, localeName) || Objects.equals(currentLocaleLang, localeName)) {
                containsCurrentLocale = true;
            }

            for (Map.Entry<String, String> param : locale.getValue().entrySet()) {
                String paramName = param.getKey();
                String paramValue = param.getValue();

                allKeys.add(paramName);

                row[0] = localeName;
                row[1] = paramName;
                row[2] = paramValue;

                if (remote) {
                    String resolved = remoteResolver.resolve(remoteKey, localeName, paramName);
                    if (!TextUtils.isEmpty(resolved)) {
                        row[2] = resolved;
                    }
                }

                result.addRow(row);
            }
        }

        // Example: the device is de_DE and the XML has only en and unlocalized values; if the
        // resolver supports "de" but not "de_DE", one row per id seen in any locale is added under
        // "de", skipping ids with no remote value.
        if (!containsCurrentLocale && !TextUtils.isEmpty(remoteKey)) {
            // the current locale is not in the metadata, check whether the remote resolver supports it
            String buildLocale = null;
            if (remoteResolver.isSupported(remoteKey, currentLocaleFull)) {
                buildLocale = currentLocaleFull;
            } else if (remoteResolver.isSupported(remoteKey, currentLocaleLang)) {
                buildLocale = currentLocaleLang;
            }

            if (!TextUtils.isEmpty(buildLocale)) {
                for (String paramName : allKeys) {
                    String paramValue = remoteResolver.resolve(remoteKey, buildLocale, paramName);
                    if (!TextUtils.isEmpty(paramValue)) {
                        row[0] = buildLocale;
                        row[1] = paramName;
                        row[2] = paramValue;

                        result.addRow(row);
                    }
                }
            }
        }
        return result;
    }

    @NonNull
    public static Map<String, Map<String, String>> parseMetadataRaw(@NonNull XmlPullParser parser, @Nullable String[] remoteKeyOut) throws XmlPullParserException, IOException{
        // currentId doubles as the marker that the parser is inside a parameter element.
        String eventName, currentId = null, currentLocale  = null, currentRemoteKey = null;
        Map<String, Map<String, String>> metadata = new HashMap<>();

        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            eventName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (PARAMETER.equals(eventName)) {
                        currentId = parser.getAttributeValue(null, ID);
                        currentLocale = parser.getAttributeValue(null, LOCALE);

                    } else if (METADATA.equals(eventName) && currentRemoteKey == null) {
                        currentRemoteKey = parser.getAttributeValue(null, REMOTE_KEY);
                    }
                    break;

                case XmlPullParser.TEXT:
                    // Text is stored untrimmed; a parameter without an id is ignored, and a
                    // repeated id and locale pair overwrites the earlier value.
                    if (currentId != null) { // PARAMETER tag
                        putValue(metadata, currentLocale, currentId, parser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Resetting on every end tag drops text that follows a nested child inside a
                    // parameter and keeps whitespace between elements out of the map.
                    currentId = null;
                    currentLocale = null;
                    break;
            }
        }

        // The slot is written even when no remoteKey was found, leaving null there.
        if (remoteKeyOut != null && remoteKeyOut.length > 0) {
            remoteKeyOut[0] = currentRemoteKey;
        }

        return metadata;
    }

    @NonNull
    public static Metadata parseMetadata(@NonNull Cursor cursor) {
        HashMap<String, Map<String, String>> metadata = new HashMap<>();
        int localeColumn = cursor.getColumnIndex(COLUMN_LOCALE);
        int idColumn = cursor.getColumnIndex(COLUMN_ID);
        int valueColumn = cursor.getColumnIndex(COLUMN_VALUE);

        // A cursor missing any of the three columns, or with no rows, yields an empty Metadata;
        // the cursor is moved but not closed, so the caller still owns it.
        if (localeColumn >= 0 && idColumn >= 0 && valueColumn >= 0 && cursor.moveToFirst()) {
            do {
                putValue(metadata,
                        cursor.getString(localeColumn),
                        cursor.getString(idColumn),
                        cursor.getString(valueColumn));
            } while (cursor.moveToNext());
        }

        return new Metadata(metadata);
    }

    private static void putValue(@NonNull Map<String, Map<String, String>> metadata, String currentLocale, String id, String value) {
        // Creates the inner map on first use; HashMap accepts the null locale used for unlocalized
        // parameters.
        Map<String, String> locale = metadata.get(currentLocale);
        if (locale == null) {
            locale = new HashMap<>();
            metadata.put(currentLocale, locale);
        }

        locale.put(id, value);
    }
}
