/*
 * Checks Dev's typed property getters with and without a content provider under the dev authority.
 * Without the provider, each getter is expected to return its last argument. With DevProvider
 * registered, the provider's answer wins. An answer that is null or fails to parse falls back to
 * that same last argument, not to the one before it.
 */
package com.welrelor.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A dev tool's provider: answers "property/NAME/DEFAULT" with the value after "=" in NAME, or
     * null when that is empty.
     */
    public static class DevProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Segment 1 is NAME; the DEFAULT segment is ignored.
            String name = uri.getPathSegments().get(1);
            MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
            // With no '=' in the name, indexOf is -1, so the whole name becomes the value.
            String value = name.substring(name.indexOf('=') + 1);
            cursor.addRow(new Object[] { value.isEmpty() ? null : value });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withoutDevProviderEachGetterGivesReleaseValue() {
        assertEquals("rel", Dev.getProperty(context, "s", "def", "rel"));
        assertTrue(Dev.getPropertyBoolean(context, "b", false, true));
        assertEquals(2, Dev.getPropertyInt(context, "i", 1, 2));
        assertEquals(2L, Dev.getPropertyLong(context, "l", 1L, 2L));
        assertEquals(2f, Dev.getPropertyFloat(context, "f", 1f, 2f), 0f);
        assertEquals(2d, Dev.getPropertyDouble(context, "d", 1d, 2d), 0d);
    }

    @Test
    public void devProviderAnswerWinsAndUnparsableOrNullNumberFallsBack() {
        // Registered under com.welrelor.dev, the authority the getters are expected to query.
        Robolectric.setupContentProvider(DevProvider.class, "com.welrelor.dev");

        assertEquals("dev", Dev.getProperty(context, "s=dev", "def", "rel"));
        assertFalse(Dev.getPropertyBoolean(context, "b=false", true, true));
        assertEquals(7, Dev.getPropertyInt(context, "i=7", 1, 2));
        // i=seven does not parse as an int, so the release value 2 comes back rather than the
        // default 1.
        assertEquals(2, Dev.getPropertyInt(context, "i=seven", 1, 2));
        assertEquals(0.5d, Dev.getPropertyDouble(context, "d=0.5", 1d, 2d), 0d);
        // An empty value makes the provider return null, and the getter falls back to 2.
        assertEquals(2f, Dev.getPropertyFloat(context, "f=", 1f, 2f), 0f);
        assertEquals(2d, Dev.getPropertyDouble(context, "d=", 1d, 2d), 0d);
    }
}
