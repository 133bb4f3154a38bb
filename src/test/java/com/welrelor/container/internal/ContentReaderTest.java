/*
 * Checks how ContentReader reads a skin's images, colors, dimensions and files through two
 * containers: a zip built on the fly in a temporary folder, and the test assets. The zip from
 * skinReader mixes valid entries with a zero-length image, a folder outside the density folders,
 * forward and broken references, and an unsupported unit. Each assertion pins down one lookup or
 * fallback rule. Rejected entries are expected to reach the crash reporter, and a fresh
 * ReportRecorder is installed before every test.
 */
package com.welrelor.container.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.welrelor.crashreporter.ReportRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private List<Throwable> reported;

    @Before
    public void setUp() {
        reported = ReportRecorder.install().reported;
    }

    /** Writes a zip of name/content pairs; a null content makes a folder entry. */
    private File zip(String name, String... entries) throws IOException {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Precondition: an even number of strings. An odd count makes entries[i + 1] run past
            // the end of the array.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null)
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The flag is part of the file name so two readers in one test get separate zips.
     * TemporaryFolder.newFile fails on a name it has already created.
     */
    private ContentReader skinReader(boolean lowRam) throws IOException {
        return new ContentReader(new ZipContainer(zip("skin-" + lowRam + ".zip",
                "images/160/a.png", "1",
                "images/160/b.9.png", "1",
                "images/320dpi/a.png", "22",
                "images/320dpi/c.jpg", "jpg",
                "images/480/a.png", "",
                "images/other/d.png", "1",
                "colors.xml", "<resources><color name=\"red\">#FF0000</color><color name=\"alias\">@color/red</color>"
                        + "<color name=\"ahead\">@color/green</color><color name=\"bad\">nope</color>"
                        + "<color name=\"green\">#00FF00</color></resources>",
                "dimens.xml", "<resources><dimen name=\"a\">10dp</dimen><dimen name=\"b\">-1.5sp</dimen>"
                        + "<dimen name=\"c\">@dimen/a</dimen><dimen name=\"p\">3px</dimen></resources>",
                "files/logos.svg", "no",
                "files/logo.svg", "<svg/>")), lowRam);
    }

    @Test
    public void zipSkinContent() throws Exception {
        ContentReader reader = skinReader(false);

        // d.png sits under images/other, not a density folder, and is expected to be left out. b
        // keeps the png type despite its .9.png name.
        assertEquals("{a=image/png, b=image/png, c=image/jpeg}", reader.readImages().toString());

        Map<String, Integer> colors = reader.readColors();
        // Three colors: alias resolves to red. ahead points at green, which is declared later, and
        // is dropped without a report. bad is reported.
        assertEquals(3, colors.size());
        assertEquals(Color.RED, (int) colors.get("red"));
        assertEquals(Color.RED, (int) colors.get("alias"));
        assertEquals(Color.GREEN, (int) colors.get("green"));

        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2f;
        metrics.scaledDensity = 3f;
        // Worked values: a = 10dp × density 2 = 20, b = -1.5sp × scaledDensity 3 = -4.5, and c
        // copies a. p uses px and is reported instead of stored.
        Map<String, Float> dimens = reader.readDimens(metrics);
        assertEquals(3, dimens.size());
        assertEquals(20f, dimens.get("a"), 0f);
        assertEquals(-4.5f, dimens.get("b"), 0f);
        assertEquals(20f, dimens.get("c"), 0f);

        // Reports are expected in document order, colors before dimensions, with the rejected name
        // as the message.
        assertEquals(2, reported.size());
        assertEquals("bad", reported.get(0).getMessage());
        assertEquals("p", reported.get(1).getMessage());

        assertEquals("<svg/>", read(reader.openFile("logo")));
        // Matching is on the whole base name: logo does not pick logos.svg, and log matches
        // neither.
        assertThrows(FileNotFoundException.class, () -> reader.openFile("log"));
    }

    @Test
    public void imageDensityOrderAndFileInfo() throws Exception {
        ContentReader reader = skinReader(false);
        ContentReader lowRam = skinReader(true);

        // Normal devices walk up from the nearest higher density, low-RAM ones down.
        assertEquals("images/320dpi/a.png", reader.resolveCompositeImagePath("a", "image/png", 300));
        assertEquals("images/160/a.png", lowRam.resolveCompositeImagePath("a", "image/png", 300));
        // The zero-length 480 file counts as absent.
        assertEquals("images/320dpi/a.png", reader.resolveCompositeImagePath("a", null, 480));
        // b exists only as a nine-patch at 160, reached by walking down from 480.
        assertEquals("images/160/b.9.png", reader.resolveCompositeImagePath("b", "image/png", 480));
        // The mime type is part of the match. c exists only as a jpg, so asking for png finds
        // nothing.
        assertThrows(FileNotFoundException.class, () -> reader.resolveCompositeImagePath("c", "image/png", 160));
        // Asked for at 160, c is found by walking up to the 320dpi jpg.
        assertEquals("jpg", read(reader.openImage("c", "image/jpeg", 160)));

        assertEquals("image/png", reader.getMimeType("x.9.png"));
        assertNull(reader.getMimeType("logo.svg"));

        // Columns follow the requested projection, and an unknown column comes back null. _size is
        // the entry's byte count: 2 for the content 22.
        try (Cursor info = reader.readFileInfo("images/320dpi/a.png", new String[] { "_size", "_display_name", "x" })) {
            assertTrue(info.moveToFirst());
            assertEquals(2L, info.getLong(0));
            assertEquals("a.png", info.getString(1));
            assertTrue(info.isNull(2));
        }
    }

    @Test
    public void zipContentUnderFolderNamedLikeZipOrAssets() throws Exception {
        // A single top folder, whether named after the zip or named assets, is expected to be
        // treated as the content root. Paths and listings are then relative to it.
        for (String root : new String[] { "brand/", "assets/" }) {
            ZipContainer container = new ZipContainer(zip(root.equals("brand/") ? "brand.zip" : "top.zip",
                    root, null,
                    root + "images/160/a.png", "1",
                    root + "files/logo.svg", "<svg/>"));
            ContentReader reader = new ContentReader(container, false);

            assertEquals("{a=image/png}", reader.readImages().toString());
            assertEquals("images/160/a.png", reader.resolveCompositeImagePath("a", null, 320));
            assertEquals("<svg/>", read(reader.openFile("logo")));
            assertArrayEquals(new String[] { "files", "images" }, container.list(null));
        }
    }

    @Test
    public void assetsSkinContentUnderEitherRootForm() throws Exception {
        // Leading and trailing slashes on the asset root are expected to make no difference.
        for (String root : new String[] { "/skin/", "skin" }) {
            ContentReader reader = new ContentReader(
                    new AssetsContainer(RuntimeEnvironment.getApplication().getAssets(), root), false);

            assertEquals(Color.BLUE, (int) reader.readColors().get("blue"));
            assertEquals("<svg/>", read(reader.openFile("logo")));
            // With a null projection, the display name comes first and the size second. The path
            // may start with a slash.
            try (Cursor info = reader.readFileInfo("/images/160/a.png", null)) {
                assertTrue(info.moveToFirst());
                assertEquals("a.png", info.getString(0));
                assertEquals(3L, info.getLong(1));
            }
        }
        assertTrue(reported.isEmpty());
    }
}
