/*
 * Builds Palm fonts byte by byte, runs makefont's Main on them with System.out captured, and reads
 * the written chunks back through gui.FontFabric. One .pft has some chars missing, and one .pdb
 * holds two fonts. Pixels come from a single pattern over the whole strike, so glyph() can
 * recompute any char's bitmap from its location and width alone. Each test may leave files named
 * Makefont* in the fonts directory, and removeFonts deletes them after every test.
 */
package makefont;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import font.LoadableFontImpl;

/**
 * makefont run as from the shell on Palm fonts built here, its fonts read back as the tool and
 * the phone read them.
 */
public class MakefontTest {
    /**
     * Relative to the working directory; makefont's messages name this same directory as where it
     * writes.
     */
    private static final File FONTS = new File("fonts");
    private static final int HEIGHT = 20;
    /**
     * Width of the default glyph that pft() appends after the last char; the font must report it
     * for missing chars and for chars outside its range.
     */
    private static final int DEFAULT_WIDTH = 4;

    @After
    public void removeFonts() {
        for (File f : FONTS.listFiles()) {
            if (f.getName().startsWith("Makefont")) f.delete();
        }
    }

    @Test
    public void pftFontIsWrittenAndReadBackWithItsGlyphsAndTheDefaultGlyph() throws Exception {
        // The file's base name becomes the font name in makefont's message and in the written
        // files.
        File pft = new File(Files.createTempDirectory("pft").toFile(), "MakefontSans.pft");
        Files.write(pft.toPath(), pft(32, 255));
        assertEquals("writing font 'MakefontSans' to fonts/MakefontSans*\n", run(pft.getPath()));
        // Fonts are written in numbered chunks, so a chunk with suffix 1 shows this font needed
        // more than one.
        assertTrue("two chunks", new File(FONTS, "MakefontSans1").exists());

        LoadableFontImpl font = (LoadableFontImpl)new gui.FontFabric().loadFont("fonts/", "MakefontSans");
        assertEquals(32, font.firstChar());
        assertEquals(255, font.lastChar());
        assertEquals(HEIGHT, font.height());
        // The default glyph sits after every present glyph, so its location is the sum of their
        // widths: widths 2, 3, 4, missing, 6 for i from 0 to 4 add up to 15.
        int defaultLocation = 0;
        for (int i = 0; i <= 255 - 32; i++) {
            if (!missing(i)) defaultLocation += width(i);
        }
        byte[] defaultGlyph = glyph(defaultLocation, DEFAULT_WIDTH);
        int location = 0;
        for (int i = 0; i <= 255 - 32; i++) {
            char c = (char)(32 + i);
            if (missing(i)) {
                // The 0xFFFF that pft() writes for a missing char reads back as -1.
                assertEquals(-1, font.widthTable[i]);
                assertEquals(DEFAULT_WIDTH, font.charWidth(c));
                assertArrayEquals(defaultGlyph, font.glyph(c));
            } else {
                assertEquals(width(i), font.charWidth(c));
                assertArrayEquals("glyph " + i, glyph(location, width(i)), font.glyph(c));
                location += width(i);
            }
        }
        // the default glyph follows the last one, and stands for chars outside the font
        assertArrayEquals(defaultGlyph, font.glyph((char)10));
        assertEquals(DEFAULT_WIDTH, font.charWidth((char)10));
    }

    @Test
    public void pdbWithTwoFontsIsWrittenAsOneFontPerRecord() throws Exception {
        byte[] digits = pft(48, 57);
        byte[] letters = pft(65, 90);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream pdb = new DataOutputStream(bytes);
        // A 78-byte database header: the name padded to 76 bytes, then the record count; two
        // 8-byte record entries follow, each the record's offset and then an int.
        pdb.write(Arrays.copyOf("MakefontDb".getBytes("ISO-8859-1"), 76));
        pdb.writeShort(2);
        // The first record starts after the header and both entries, at 94; the second starts
        // right after the first font's bytes.
        pdb.writeInt(78 + 16);
        pdb.writeInt(0);
        pdb.writeInt(78 + 16 + digits.length);
        pdb.writeInt(1);
        pdb.write(digits);
        pdb.write(letters);
        File file = new File(Files.createTempDirectory("pdb").toFile(), "fonts.pdb");
        Files.write(file.toPath(), bytes.toByteArray());

        String out = run(file.getPath());
        // Each record becomes its own font, named after the database with the record's index
        // appended.
        assertEquals("writing font 'MakefontDb0' to fonts/MakefontDb0*\n"
                + "writing font 'MakefontDb1' to fonts/MakefontDb1*\n", out);
        assertEquals(48, new gui.FontFabric().loadFont("fonts/", "MakefontDb0").firstChar());
        assertEquals(90, new gui.FontFabric().loadFont("fonts/", "MakefontDb1").lastChar());
    }

    @Test
    public void wrongExtensionOrNoArgumentWritesNothing() throws Exception {
        String[] before = FONTS.list();
        assertEquals("Unknown file extension, must be .pdb or .pft\n", run("examples/english.txt"));
        assertEquals("must provide .pdb or .ptf file name\n", run());
        // Neither failure may add a file to the fonts directory.
        assertEquals(Arrays.asList(before), Arrays.asList(FONTS.list()));
    }

    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        // Normalised so the expected strings hold under either line separator.
        return printed.toString().replace(System.lineSeparator(), "\n");
    }

    private static boolean missing(int i) {
        // Every seventh char from i = 3 is missing: 3, 10, 17 and so on.
        return i % 7 == 3;
    }

    private static int width(int i) {
        // Widths cycle through 2 to 6, so some rows fit one byte and no glyph is wider than 6.
        return i % 5 + 2;
    }

    private static boolean black(int x, int y) {
        // Depends on the strike's x, not the glyph's, so a glyph's bits follow from its location.
        return (x * 3 + y) % 5 == 0;
    }

    /** The packed rows of a glyph of the given width at location of the strike. */
    private static byte[] glyph(int location, int width) {
        // Rows are padded to whole bytes, and bit 7 is the leftmost pixel; width 6 gives one byte
        // per row.
        int rowBytes = (width + 7) / 8;
        byte[] glyph = new byte[rowBytes * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < width; x++) {
                if (black(location + x, y)) glyph[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
            }
        }
        return glyph;
    }

    /** A Palm font of chars first to last, with missing glyphs, then the default glyph. */
    private static byte[] pft(int first, int last) throws Exception {
        int count = last - first + 1;
        // Holds a start for each char, the default glyph's start, and the strike's end. Missing
        // chars get width 0, so widths 2, 3, 4, 0, 6 give locations 0, 2, 5, 9, 9, 15.
        int[] locations = new int[count + 2];
        for (int i = 0; i <= count; i++) {
            int w = i == count ? DEFAULT_WIDTH : missing(i) ? 0 : width(i);
            locations[i + 1] = locations[i] + w;
        }
        // The strike's rows are rounded up to 16-bit words, so 15 pixels give one word and 17 give
        // two.
        int rowWords = (locations[count + 1] + 15) / 16;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Thirteen header words; the last is the row width in words, which a reader needs before
        // it can step through the strike.
        int[] header = { 0x9000, first, last, 6, 0, 0, 6, HEIGHT, 0, HEIGHT, 0, 0, rowWords };
        for (int word : header) out.writeShort(word);
        for (int y = 0; y < HEIGHT; y++) {
            byte[] row = new byte[rowWords * 2];
            for (int x = 0; x < locations[count + 1]; x++) {
                if (black(x, y)) row[x / 8] |= 0x80 >> (x % 8);
            }
            out.write(row);
        }
        // There are count + 2 locations, the last being the strike's full width.
        for (int location : locations) out.writeShort(location);
        for (int i = 0; i <= count; i++) {
            // There is one width for each char and one for the default glyph, with 0xFFFF marking
            // a missing char.
            out.writeShort(i < count && missing(i) ? 0xFFFF : locations[i + 1] - locations[i]);
        }
        return bytes.toByteArray();
    }
}
