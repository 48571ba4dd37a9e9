/*
 * Saves two books with the desktop tool, starts them once for the whole class, and drives the
 * reader by key events and list choices. Each check then reads the page, fields or screen pixels.
 * The jobs run in name order, and each starts from the state the previous one left: job2 pages
 * back toward the start, job4's autoscroll interval is expected again by job7 after a restart, and
 * job6 keeps pageOfFirstBook. The page store test sorts after the jobs and reads the saved jar
 * through its own class loader instead of the emulator. Reads of page and display go through
 * onEventThread, and changes made by timer tasks are polled for with waitFor and waited.
 */
package reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.nio.file.Files;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import gui.Desktop;

/**
 * A two-book suite saved by the desktop tool, run in MicroEmulator with the Siemens stand-in and
 * used through its keys and menus. The jobs follow each other in one emulator session. The
 * suite's own classes live in the emulator's MIDlet class loader, so they are reached by
 * reflection.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReaderTest {
    /**
     * The digit keys are sent as their character codes, '1' to '9'; KEY_FIRE is only sent as a
     * release.
     */
    private static final int KEY_1 = 49, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56, KEY_9 = 57, KEY_FIRE = -5;
    /**
     * Set once in startSuite and kept across tests: jar is read by job2 and by the page store
     * test, which also walks longBook's screens.
     */
    private static File jar;
    private static gui.Entry longBook;
    /**
     * Written by job6 before switching books, then compared after switching back.
     */
    private static int pageOfFirstBook;

    @BeforeClass
    public static void startSuite() throws Exception {
        File dir = Files.createTempDirectory("suite").toFile();
        // long enough for several chunks of book1
        File text = new File(dir, "lighthouse.txt");
        // Read and written back in the same charset, so the five copies keep the example's bytes
        // unchanged.
        String story = new String(Files.readAllBytes(new File("examples/english.txt").toPath()), "windows-1251");
        Files.write(text.toPath(), (story + story + story + story + story).getBytes("windows-1251"));
        longBook = Desktop.entry(text, "DejaVuSans", "1 pixel", "English");
        File jad = Desktop.save(dir, "books", longBook,
                Desktop.entry(new File("examples/russian.txt"), "DejaVuSerif", "2 pixels", "Russian"));
        jar = new File(dir, "books.jar");
        // The Siemens stub jar supplies the platform classes the suite needs. A delegating app
        // class loader is used, and the suite's classes are loaded by it.
        Headless.main(new String[] { "--classpath", "stubs/siemens/target/siemens.jar",
                "--appclassloader", "delegating", jad.getPath() });
        // Compared by class name, since the canvas class lives in the MIDlet class loader and
        // cannot be named here.
        waitFor(() -> current() != null && current().getClass().getName().equals("platform.siemens.PlatformCanvas"));
    }

    @Test
    public void job1_startShowsTheFirstPageInItsFont() throws Exception {
        assertEquals(0, page());
        assertEquals("DejaVuSans", field(midlet(), "currentFontName"));
        int black = blackPixels();
        // The text must cover more than 500 pixels but less than a third of a 176 by 176 screen,
        // which rules out a blank or mostly black screen.
        assertTrue("text drawn: " + black, black > 500 && black < 176 * 176 / 3);
    }

    @Test
    public void job2_pagerPagesAcrossChunksAndStopsAtFirstAndLastPage() throws Exception {
        int pages = (Integer)call(call(midlet(), "getPageStore"), "getPageCount");
        try (JarFile suite = new JarFile(jar)) {
            // A second chunk of book 1 in the jar shows the pager must cross a chunk border.
            assertTrue("book spans chunks", suite.getEntry("book1/1") != null);
        }
        // Key 2 on the first page must not move before page 0.
        key(KEY_2);
        assertEquals(0, page());
        int[] screen = screen();
        for (int i = 1; i < pages; i++) {
            key(KEY_8);
            assertEquals(i, page());
        }
        assertFalse(java.util.Arrays.equals(screen, screen()));
        key(KEY_8);
        assertEquals(pages - 1, page());
        // Pages back down to page 2 only, so job3 starts from a page that is neither first nor
        // last.
        for (int i = pages - 2; i >= 2; i--) {
            key(KEY_2);
            assertEquals(i, page());
        }
    }

    @Test
    public void job3_menuListsThePluginsAndBackReturnsToThePage() throws Exception {
        int[] screen = screen();
        key(KEY_5);
        // Key 5 replaces the canvas with the menu list.
        List menu = (List)current();
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) items[i] = menu.getString(i);
        assertArrayEquals(new String[] { "Back", "Autoscroll", "Smooth scroll", "Switch book", "Exit" }, items);
        select(0);
        assertTrue(current() instanceof Canvas);
        // Polled because the canvas repaints after it is shown again; the page must look exactly
        // as before the menu.
        waitFor(() -> java.util.Arrays.equals(screen, screen()));
    }

    @Test
    public void job4_autoscrollScrollsAScreenEachIntervalUntilAnotherKey() throws Exception {
        // Menu item 1 is Autoscroll; its position is the page number, which must change within two
        // 3-second intervals.
        int start = startScrolling(1, 3000, ReaderTest::page);
        waitFor(() -> page() == start + 2);
        key(KEY_8);
        // Key 8 still pages forward while autoscroll runs, adding to the two scrolled pages.
        assertEquals(start + 3, page());
        Object autoscroll = plugin("plugin.autoscroll.PluginImpl");
        canvasKey("keyPressed", KEY_6);
        // A single press of key 6 raises the interval by 100 ms, from 3000 to 3100.
        assertEquals(3100, field(autoscroll, "interval"));
        int[] page = screen();
        canvasKey("keyReleased", KEY_6);
        assertFalse("interval bar shown while held", java.util.Arrays.equals(page, screen()));
        // held until the interval reaches its 10-second limit: the bar is full, not past its box
        canvasKey("keyRepeated", KEY_6, 70);
        assertEquals(10000, field(autoscroll, "interval"));
        Canvas canvas = (Canvas)call(midlet(), "getCanvas");
        // The bar's box spans from x = 10 to width - 10, so its last border pixel is at width -
        // 11; barRow is 5 pixels above the bottom.
        int barEnd = 10 + canvas.getWidth() - 20, barRow = canvas.getHeight() - 5;
        assertTrue("the box's border", black(barEnd - 1, barRow));
        assertFalse("past the box", black(barEnd, barRow));
        canvasKey("keyReleased", KEY_6);
        // Key 9 stops the autoscroll.
        key(KEY_9);
        int stopped = page();
        Thread.sleep(3500);
        assertEquals(stopped, page());
    }

    @Test
    public void job5_autosmoothScrollsALineEachIntervalUntilAnotherKey() throws Exception {
        Object pager = call(midlet(), "getPager");
        // Menu item 2 is Smooth scroll; its position is the pager's pixel offset.
        int start = startScrolling(2, 1000, () -> (Integer)field(pager, "offset"));
        int line = 15; // font height 14 and line spacing 1
        // Each step moves the offset down by one line of 15 pixels, so two steps give start - 30.
        waitFor(() -> (Integer)field(pager, "offset") == start - 2 * line);
        key(KEY_4);
        // Key 4 lowers the interval by 100 ms, from 1000 to 900.
        assertEquals(900, field(plugin("plugin.autosmooth.PluginImpl"), "interval"));
        key(KEY_1);
        key(KEY_9);
        int offset = (Integer)field(pager, "offset");
        int page = page();
        Thread.sleep(1500);
        // Neither the offset nor the page may move after key 9, even past one interval.
        assertEquals(offset, field(pager, "offset"));
        assertEquals(page, page());
    }

    @Test
    public void job6_switchOpensTheOtherBookInItsFontWhereItWasLeft() throws Exception {
        pageOfFirstBook = page();
        key(KEY_5);
        // Menu item 3 is Switch book, which shows the list of books.
        select(3);
        List books = (List)current();
        assertEquals("lighthouse", books.getString(1));
        assertEquals("russian", books.getString(2));
        select(2);
        waitFor(() -> current() instanceof Canvas);
        // The Russian book was saved second, so its id is 2; its font and spacing come from what
        // was given to Desktop.entry.
        assertEquals(2, field(midlet(), "currentBookId"));
        assertEquals("DejaVuSerif", field(midlet(), "currentFontName"));
        assertEquals(2, field(midlet(), "currentLineSpacing"));
        // This book has not been read yet, so it opens at its first page.
        assertEquals(0, page());
        // Moves on in book 2 so that returning to book 1 must restore that book's own page, not
        // this one.
        key(KEY_8);
        key(KEY_5);
        select(3);
        select(1);
        waitFor(() -> current() instanceof Canvas);
        assertEquals("DejaVuSans", field(midlet(), "currentFontName"));
        assertEquals(pageOfFirstBook, page());
    }

    @Test
    public void job7_exitKeepsThePageAndPluginStateForTheNextStart() throws Exception {
        key(KEY_8);
        int left = page();
        key(KEY_5);
        // Menu item 4 is Exit; the suite's launcher list then takes over from the reader.
        select(4);
        waitFor(() -> !(midlet() instanceof reader.Engine) && current() instanceof List
                && midlet().getClass().getName().endsWith("Launcher"));
        // The launcher's item 0 starts midlet.Reader1 again, which must restore the page and
        // plugin settings it saved on exit.
        select(0);
        waitFor(() -> current() instanceof Canvas && midlet().getClass().getName().equals("midlet.Reader1"));
        assertEquals(left, page());
        assertEquals(10000, field(plugin("plugin.autoscroll.PluginImpl"), "interval"));
    }

    @Test
    public void pageStoreReadsEveryScreenAsSavedAcrossChunkBorders() throws Exception {
        // the suite's own PageStore, reading the suite's own resources
        try (URLClassLoader suite = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
            // The URLClassLoader's null parent makes the classes come from the jar only, not from
            // the test classpath.
            Object store = suite.loadClass("reader.PageStore").newInstance();
            store.getClass().getMethod("openBook", String.class).invoke(store, "1");
            Method pageBytes = store.getClass().getMethod("getPageBytes", int.class);
            int page = 0;
            for (Iterator<?> screens = longBook.getBookIterator(); screens.hasNext(); page++) {
                // Each screen the desktop tool laid out must come back byte for byte, in
                // windows-1251, across the chunk border.
                assertArrayEquals(((String)screens.next()).getBytes("windows-1251"), (byte[])pageBytes.invoke(store, page));
            }
            // No page may follow the last screen.
            assertEquals(page, call(store, "getPageCount"));
        }
    }

    private static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    private static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    private static Object call(Object target, String method) {
        try {
            // Looks up only a public method with no arguments and wraps any failure unchecked, so
            // lambdas can call it.
            return target.getClass().getMethod(method).invoke(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object field(Object target, String name) {
        // getDeclaredField sees a class's own fields only, so the loop climbs through the
        // superclasses; setAccessible opens private fields.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Read on the event thread, since painting moves the page back and forth. */
    private static int page() {
        int[] page = new int[1];
        Object cache = call(midlet(), "getSliceCache");
        onEventThread(() -> page[0] = (Integer)call(cache, "getCurrentPage"));
        return page[0];
    }

    private static Object plugin(String className) {
        // Compared by class name, since the plugin classes live in the MIDlet class loader.
        for (Object p : (Stack<?>)call(midlet(), "plugins")) {
            if (p.getClass().getName().equals(className)) return p;
        }
        throw new AssertionError("no plugin " + className);
    }

    /** Paints the screen, as the emulator's window would, and returns its pixels. */
    private static int[] screen() {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay();
        int[][] pixels = new int[1][];
        onEventThread(() -> {
            // The display image is the whole device screen, so drawing is translated to where the
            // canvas area starts in it.
            javax.microedition.lcdui.Graphics g = display.getDisplayImage().getGraphics();
            g.translate(display.getDisplayPaintable().x, display.getDisplayPaintable().y);
            MIDletBridge.getMIDletAccess().getDisplayAccess().paint(g);
            javax.microedition.lcdui.Image image = display.getDisplayImage();
            pixels[0] = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels[0], 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        });
        return pixels[0];
    }

    /** Whether the pixel at x, y of the canvas is black. */
    private static boolean black(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay();
        int width = display.getDisplayImage().getWidth();
        // A pixel counts as black when its green byte is below 0x80; the canvas coordinates are
        // offset by the paintable's origin in the full image.
        return (screen()[(display.getDisplayPaintable().y + y) * width + display.getDisplayPaintable().x + x] & 0xFF00) < 0x8000;
    }

    private static int blackPixels() {
        int black = 0;
        for (int pixel : screen()) {
            if ((pixel & 0xFF00) < 0x8000) black++;
        }
        return black;
    }

    /** Runs r on the emulator's event thread and waits until it is done. */
    private static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs r on the event thread; the latch is counted down in finally, so an
        // exception in r does not leave the wait hanging.
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // Fails if the event thread has not run r within 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void canvasKey(String method, int code) throws Exception {
        canvasKey(method, code, 1);
    }

    /** Sends a key event to the reader's canvas the given number of times, and waits for the
      * repaint. */
    private static void canvasKey(String method, int code, int times) throws Exception {
        // The key methods of Canvas are protected, so they are reached by reflection and opened
        // with setAccessible.
        Method m = Canvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        Object canvas = call(midlet(), "getCanvas");
        onEventThread(() -> {
            try {
                for (int i = 0; i < times; i++) m.invoke(canvas, code);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Gives the repaint that follows the keys time to finish before the next look at the
        // screen.
        Thread.sleep(300);
    }

    private static void key(int code) throws Exception {
        canvasKey("keyPressed", code);
        canvasKey("keyReleased", code);
    }

    /** Chooses item i of the list on screen. */
    private static void select(int i) throws Exception {
        waitFor(() -> current() instanceof List);
        List list = (List)current();
        // The list itself handles its commands if it implements CommandListener; otherwise the
        // MIDlet does.
        CommandListener listener = (CommandListener)(list instanceof CommandListener ? list : midlet());
        onEventThread(() -> {
            list.setSelectedIndex(i, true);
            // Firing SELECT_COMMAND does what pressing select on the highlighted item would.
            listener.commandAction(List.SELECT_COMMAND, list);
        });
        Thread.sleep(300);
    }

    /** Chooses menu item i, a scroll plug-in, and returns where the text stood before its first
      * step. MicroEmulator's timer thread finds its task list empty and then waits with no timeout,
      * so a task scheduled in between, just as the timer is made, never runs: then, as a user
      * would, the plug-in is stopped and chosen again. */
    private static int startScrolling(int i, int interval, IntSupplier position) throws Exception {
        for (int tries = 1; ; tries++) {
            int start = position.getAsInt();
            key(KEY_5);
            select(i);
            // the release of the key that chose the item reaches the canvas
            canvasKey("keyReleased", KEY_FIRE);
            // A third try returns its start even if nothing moved, so the caller's own wait
            // reports the failure.
            if (waited(() -> position.getAsInt() != start, 2 * interval) || tries == 3) return start;
            // Key 9 stops the plug-in before the menu is opened again.
            key(KEY_9);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        if (!waited(condition, 10000)) throw new AssertionError("timed out");
    }

    /** Whether condition holds within the given milliseconds, checked every 100. */
    private static boolean waited(BooleanSupplier condition, int millis) throws Exception {
        // Makes millis / 100 checks with a 100 ms sleep after each, so 10000 gives 100 checks;
        // under 100 ms nothing is checked and the result is false.
        for (int i = 0; i < millis / 100; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }
}
