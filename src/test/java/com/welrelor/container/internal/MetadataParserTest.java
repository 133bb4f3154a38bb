/*
 * Parses one metadata document and checks which value resolve picks for each locale. The document
 * has a plain title, French and Canadian French titles, and a French-only note. It is parsed
 * either directly or through a cursor built with a remote resolver, whose stub answers only for
 * key rk in its listed locales. Tests change the JVM default locale, so tearDown restores the one
 * captured when the test instance was built.
 */
package com.welrelor.container.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class MetadataParserTest {
    private static final String XML = "<metadata remoteKey=\"rk\">"
            + "<parameter id=\"title\">Plain</parameter>"
            + "<parameter id=\"title\" locale=\"fr\">Titre</parameter>"
            + "<parameter id=\"title\" locale=\"fr_CA\">Titre CA</parameter>"
            + "<parameter id=\"note\" locale=\"fr\">Note</parameter>"
            + "</metadata>";

    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    private static InputStream xml() {
        return new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8));
    }

    /** Supports remote key "rk" in the given locales; answers "LOCALE:NAME", or "" for "note". */
    private static MetadataRemoteResolver resolver(String... locales) {
        return new MetadataRemoteResolver() {
            @Override
            public boolean isSupported(String remoteKey, String localeName) {
                return "rk".equals(remoteKey) && Arrays.asList(locales).contains(localeName);
            }

            @Override
            public String resolve(String remoteKey, String localeName, String parameterName) {
                return "note".equals(parameterName) ? "" : localeName + ":" + parameterName;
            }
        };
    }

    private static Metadata parseThroughCursor(MetadataRemoteResolver resolver) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml(), null);
        // The cursor is built with the resolver first, then parsed the same way as the plain
        // stream.
        return MetadataParser.parseMetadata(MetadataParser.parseMetadataIntoCursor(parser, resolver));
    }

    @Test
    public void resolveByLocaleThenLanguageThenNone() throws Exception {
        Metadata metadata = MetadataParser.parseMetadata(xml());

        // Lookup order is the full locale, then the language (fr for fr_FR), then the entry
        // without a locale. Germany has no de entry, so it gets Plain; note has no plain entry, so
        // Germany gets null.
        assertEquals("Titre CA", metadata.resolve("title", Locale.CANADA_FRENCH));
        assertEquals("Titre", metadata.resolve("title", Locale.FRANCE));
        assertEquals("Plain", metadata.resolve("title", Locale.GERMANY));
        assertNull(metadata.resolve("note", Locale.GERMANY));
    }

    @Test
    public void cursorTakesRemoteValuesAndAddsDeviceLocale() throws Exception {
        // The device locale decides which extra locale the cursor asks the resolver about.
        Locale.setDefault(Locale.GERMANY);

        Metadata metadata = parseThroughCursor(resolver("fr", "de"));

        // The remote answer replaces the local fr title, but the empty remote note keeps the local
        // Note. fr_CA is not supported, so its local value stays, and the de row exists only
        // because of the device locale.
        assertEquals("fr:title", metadata.resolve("title", Locale.FRANCE));
        assertEquals("Note", metadata.resolve("note", Locale.FRANCE));
        assertEquals("Titre CA", metadata.resolve("title", Locale.CANADA_FRENCH));
        assertEquals("de:title", metadata.resolve("title", Locale.GERMANY));
        assertNull(metadata.resolve("note", Locale.GERMANY));
        assertEquals("Plain", metadata.resolve("title", null));
    }

    @Test
    public void cursorAddsRemoteRowsUnderFullDeviceLocale() throws Exception {
        Locale.setDefault(Locale.GERMANY);

        // Only the full tag de_DE is supported here, and the remote row is stored under it.
        Metadata metadata = parseThroughCursor(resolver("de_DE"));

        assertEquals("de_DE:title", metadata.resolve("title", Locale.GERMANY));
    }
}
