/*
 * Drives the desktop tool end to end under JUnit. Each test starts it with Main.main on the event
 * thread, takes the MainWindow that is showing, and disposes that window afterwards. Tests open,
 * preview, page through, close and save books through the window's action methods and buttons,
 * while Desktop.answer fills in the file choosers and option panes that those actions show.
 * Rendering checks read the entry's AWT preview image pixel by pixel, and text checks walk the
 * formatter's screens.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import format.FileFormatter;
import util.PluginStrings;

/** The desktop tool started as from the README and used through its menus and buttons. */
public class DesktopTest {
    /**
     * Relative paths, so the tests must run from the folder that holds examples.
     */
    private static final File ENGLISH = new File("examples/english.txt");
    private static final File RUSSIAN = new File("examples/russian.txt");
    private MainWindow window;

    @Before
    public void start() throws Exception {
        // Main.main builds Swing components, so it runs on the event thread, and its checked
        // exception is wrapped because a Runnable cannot throw one.
        SwingUtilities.invokeAndWait(() -> {
            try {
                Main.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Frame.getFrames also returns frames from earlier tests, so only a showing MainWindow is
        // taken; if none shows, window stays null and stop fails.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainWindow && f.isShowing()) window = (MainWindow)f;
        }
    }

    @After
    public void stop() throws Exception {
        // Disposing the window stops it from showing, so the next test's search skips it.
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    @Test
    public void startShowsTheWindowWithSaveAndCloseDisabled() {
        // Expects the about title followed by the phone model from the configuration.
        assertEquals("Book formatter / Siemens_C65", window.getTitle());
        assertEquals("File", window.jMenuBar.getMenu(0).getText());
        assertEquals("Help", window.jMenuBar.getMenu(1).getText());
        assertTrue(window.jMenuFileOpen.isEnabled());
        assertFalse(window.jMenuFileSave.isEnabled());
        assertFalse(window.jMenuFileClose.isEnabled());
    }

    @Test
    public void openAddsATabPerFileWithTheConfiguredFormatAndABlankPreview() throws Exception {
        // One chooser approval selects both files, and each file gets its own tab.
        open(ENGLISH, RUSSIAN);
        assertEquals(2, window.entryPane.getTabCount());
        assertEquals("english.txt", window.entryPane.getTitleAt(0));
        assertEquals("russian.txt", window.entryPane.getTitleAt(1));
        Entry entry = entry(0);
        // The entry's name drops the extension that the tab title keeps.
        assertEquals("english", entry.getName());
        assertEquals("DejaVuSans", entry.comboBoxFont.getSelectedItem());
        assertEquals("1 pixel", entry.comboBoxLineSpacing.getSelectedItem());
        assertEquals("8 pixels", entry.comboBoxIndent.getSelectedItem());
        assertEquals("English", entry.comboBoxLanguage.getSelectedItem());
        assertEquals("Windows-1251", entry.comboBoxEncoding.getSelectedItem());
        assertEquals("2 spaces", entry.comboBoxParagraphStart.getSelectedItem());
        assertTrue(entry.checkBoxHyphenate.isSelected() && entry.checkBoxJustify.isSelected());
        // blackPixels fails on any pixel that is neither black nor white, so zero means an
        // all-white preview.
        assertEquals(0, blackPixels(entry));
        assertTrue(window.jMenuFileSave.isEnabled() && window.jMenuFileClose.isEnabled());
    }

    @Test
    public void openRefusesAFileThatDoesNotExist() throws Exception {
        String[] message = new String[1];
        // Two dialogs are answered in turn: the file chooser, then the option pane that reports
        // the missing file.
        Desktop.answer(() -> window.actionOpen(null),
                d -> {
                    JFileChooser chooser = Desktop.find(d, JFileChooser.class);
                    chooser.setSelectedFiles(new File[] { new File("examples/missing.txt") });
                    chooser.approveSelection();
                },
                d -> {
                    JOptionPane pane = Desktop.find(d, JOptionPane.class);
                    message[0] = (String)pane.getMessage();
                    pane.setValue(JOptionPane.OK_OPTION);
                });
        // The message names the file without its directory.
        assertEquals("File does not exists: missing.txt", message[0]);
        assertEquals(0, window.entryPane.getTabCount());
        assertFalse(window.jMenuFileSave.isEnabled());
    }

    @Test
    public void previewShowsHyphenatedScreensBlackOnWhiteAndPagesUpAndDown() throws Exception {
        open(ENGLISH, RUSSIAN);
        Entry english = entry(0);
        click(english.buttonPreview);
        int black = blackPixels(english);
        // A quarter of a 132 by 176 screen is 5808 pixels, so more than 200 black but fewer than
        // 5808 means text was drawn and the screen was not filled.
        assertTrue("black text on white: " + black, black > 200 && black < 132 * 176 / 4);
        BufferedImage first = copy(english);
        click(english.buttonDown);
        java.util.Iterator<?> screens = english.fileFormatter.iterator();
        screens.next();
        // After one Down, the current screen must equal the second screen of a fresh iteration.
        assertEquals(screens.next(), english.fileFormatter.getCurrentScreen());
        assertFalse(same(first, copy(english)));
        click(english.buttonUp);
        assertTrue(same(first, copy(english)));
        // A line ending in a lowercase letter and a hyphen marks a word broken at the line end.
        assertTrue(hyphenated(english, "[a-z]-"));

        Entry russian = entry(1);
        // The language is changed before Preview, so the Russian tab is formatted with that
        // choice.
        SwingUtilities.invokeAndWait(() -> russian.comboBoxLanguage.setSelectedItem("Russian"));
        click(russian.buttonPreview);
        assertTrue(blackPixels(russian) > 200);
        assertTrue(hyphenated(russian, "[\u0430-\u044f]-"));
        // No line of either book may exceed the 132-pixel width.
        assertTrue(widestLine(english) <= 132 && widestLine(russian) <= 132);
    }

    @Test
    public void closeRemovesTheTabAndDisablesSaveAndCloseWithNoneLeft() throws Exception {
        open(ENGLISH, RUSSIAN);
        click(entry(1).buttonClose);
        assertEquals(1, window.entryPane.getTabCount());
        assertTrue(window.jMenuFileClose.isEnabled());
        SwingUtilities.invokeAndWait(() -> window.jMenuFileClose.doClick());
        assertEquals(0, window.entryPane.getTabCount());
        assertFalse(window.jMenuFileSave.isEnabled());
        assertFalse(window.jMenuFileClose.isEnabled());
    }

    @Test
    public void saveWritesTheSuiteAndAsksBeforeOverwritingIt() throws Exception {
        open(ENGLISH, RUSSIAN);
        File dir = Files.createTempDirectory("save").toFile();
        File books = new File(dir, "books");
        // The chooser is given dir/books, and the tool writes books.jar and books.jad beside it.
        Desktop.answer(() -> window.actionSave(null), d -> choose(d, books));

        List<String> jad = Files.readAllLines(new File(dir, "books.jad").toPath());
        // MIDlets are numbered from 1, one per book, while plugins are numbered from 0.
        assertTrue(jad.contains("MIDlet-1: english, , midlet.Reader1"));
        assertTrue(jad.contains("MIDlet-2: russian, , midlet.Reader2"));
        assertTrue(jad.contains("Total-Pages-1: " + entry(0).getScreenCount()));
        assertTrue(jad.contains("Font-Name-2: DejaVuSans"));
        assertTrue(jad.contains("Line-Spacing-1: 1"));
        assertTrue(jad.contains("Plugin-0: pager"));
        assertTrue(jad.contains("Plugin-4: switchbook"));
        // Five plugins, Plugin-0 through Plugin-4.
        assertTrue(jad.contains("Plugin-Count: 5"));
        // The size in the jad must equal the real length of the jar.
        assertTrue(jad.contains("MIDlet-Jar-Size: " + new File(dir, "books.jar").length()));
        List<String> entries = new ArrayList<>();
        try (JarFile jar = new JarFile(new File(dir, "books.jar"))) {
            jar.stream().forEach(e -> entries.add(e.getName()));
        }
        for (String name : new String[] { "reader/Engine.class", "font/FontFabric.class",
                "platform/siemens/PlatformCanvas.class", "fonts/DejaVuSans0", "plugin/pager/PluginImpl.class",
                "plugin/menu/PluginMenu.class", "plugin/autoscroll/PluginImpl.class",
                "plugin/autosmooth/PluginImpl.class", "plugin/switchbook/SwitchList.class",
                "midlet/Reader1.class", "midlet/Reader2.class", "book1/0", "book1/index", "book2/index" }) {
            assertTrue(name, entries.contains(name));
        }
        // Only the font the entries chose is packed, and no desktop classes go into the jar.
        assertFalse(entries.contains("fonts/DejaVuSerif0"));
        assertFalse(entries.contains("gui/MainWindow.class"));

        // Only the jad is removed; books.jar still exists, so the overwrite question still
        // appears, and after No the jad stays absent, showing that nothing was written.
        new File(dir, "books.jad").delete();
        String[] question = new String[1];
        Desktop.answer(() -> window.actionSave(null), d -> choose(d, books), d -> {
            JOptionPane pane = Desktop.find(d, JOptionPane.class);
            question[0] = (String)pane.getMessage();
            pane.setValue(JOptionPane.NO_OPTION);
        });
        assertEquals("Owerwrite: books.jar and books.jad", question[0]);
        assertFalse(new File(dir, "books.jad").exists());
    }

    @Test
    public void aFailedSaveIsReportedAndTheBooksStayOpen() throws Exception {
        open(ENGLISH);
        // A regular file used as a parent directory, so writing the suite under it fails.
        File notADirectory = File.createTempFile("books", ".txt");
        String[] title = new String[1];
        Desktop.answer(() -> window.actionSave(null), d -> choose(d, new File(notADirectory, "books")), d -> {
            title[0] = d.getTitle();
            Desktop.find(d, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        assertEquals("Exception while trying to create MIDlet", title[0]);
        // After the error the window, its Save item and the open tab all remain.
        assertTrue(window.isShowing() && window.jMenuFileSave.isEnabled());
        assertEquals(1, window.entryPane.getTabCount());
    }

    @Test(timeout = 10000)
    public void previewOfAnEmptyFileIsABlankScreen() throws Exception {
        File empty = File.createTempFile("empty", ".txt");
        open(empty);
        // off the event thread, so a wait for a screen that never comes fails the test
        FileFormatter formatter = new FileFormatter(empty, entry(0).getConfig());
        formatter.start();
        // An empty file yields an empty current screen rather than a wait or an exception.
        assertEquals("", formatter.getCurrentScreen());
        click(entry(0).buttonPreview);
        assertEquals(0, blackPixels(entry(0)));
    }

    @Test
    public void pluginStringsOfThePhoneModelOverrideThoseOfItsMake() throws Exception {
        File dir = Files.createTempDirectory("plugins").toFile();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "menu.jar")))) {
            // The three entries go from the base strings through the make to the make plus model.
            for (String level : new String[] { "", "_siemens", "_siemens_c65" }) {
                jar.putNextEntry(new JarEntry("properties/strings" + level + ".properties"));
                jar.write(("aS_STRING_BACK=Back" + level + "\n").getBytes("ISO-8859-1"));
            }
        }
        // The test expects the lower-cased PHONE_ID to choose the suffixes, with the
        // model-specific value winning.
        ResourceBundle config = new PropertyResourceBundle(new StringReader("PHONE_ID=Siemens_C65\nPLUGIN_DIR=" + dir));
        assertEquals("Back_siemens_c65", new PluginStrings("menu", config).getString("aS_STRING_BACK"));
    }

    @Test
    public void aboutShowsTheTitleAndItsButtonClosesIt() throws Exception {
        JDialog[] about = new JDialog[1];
        String[] text = new String[1];
        Desktop.answer(() -> window.actionAbout(null), d -> {
            about[0] = d;
            // The answer runs on the event thread through invokeLater, so clicking OK there is a
            // plain Swing call.
            text[0] = Desktop.find(d, JLabel.class).getText();
            Desktop.find(d, JButton.class).doClick();
        });
        // The label holds the bundle title without the phone suffix that the main window adds.
        assertEquals("Book formatter", text[0]);
        assertFalse(about[0].isShowing());
    }

    private void open(File... files) throws Exception {
        Desktop.answer(() -> window.actionOpen(null), d -> {
            JFileChooser chooser = Desktop.find(d, JFileChooser.class);
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
    }

    private static void choose(JDialog d, File file) {
        JFileChooser chooser = Desktop.find(d, JFileChooser.class);
        chooser.setSelectedFile(file);
        chooser.approveSelection();
    }

    private Entry entry(int tab) {
        // Each tab's component is the Entry itself.
        return (Entry)window.entryPane.getComponentAt(tab);
    }

    private static void click(JButton button) throws Exception {
        // invokeAndWait returns only after the click's listeners finish, so the assertions that
        // follow see their result.
        SwingUtilities.invokeAndWait(() -> button.doClick());
    }

    private static BufferedImage copy(Entry entry) {
        // The preview is read as a BufferedImage.
        BufferedImage image = (BufferedImage)entry.awtImage;
        return image.getSubimage(0, 0, image.getWidth(), image.getHeight());
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
            }
        }
        return true;
    }

    private static int blackPixels(Entry entry) {
        BufferedImage image = (BufferedImage)entry.awtImage;
        int black = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The alpha is masked off, so only the colour is compared.
                int rgb = image.getRGB(x, y) & 0xFFFFFF;
                if (rgb == 0) black++;
                else assertEquals(0xFFFFFF, rgb);
            }
        }
        return black;
    }

    /** The width in pixels of the widest line of all screens, read as the renderer reads them:
      * a space is followed by a byte that holds the gap. */
    private static int widestLine(Entry entry) throws Exception {
        int widest = 0;
        for (java.util.Iterator<?> screens = entry.fileFormatter.iterator(); screens.hasNext();) {
            // The screens are turned back into the single-byte windows-1251 text the phone
            // renders.
            byte[] bytes = ((String)screens.next()).getBytes("windows-1251");
            int width = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == '\n') width = 0;
                else width += bytes[i] == ' ' ? bytes[++i] : entry.getConfig().getFont().charWidth((char)(bytes[i] & 0xFF));
                // The maximum is updated after every byte, so a last line without a newline still
                // counts.
                widest = Math.max(widest, width);
            }
        }
        return widest;
    }

    /** Whether a line of some screen ends with a word broken by the hyphenator. */
    private static boolean hyphenated(Entry entry, String brokenWord) throws Exception {
        for (java.util.Iterator<?> screens = entry.fileFormatter.iterator(); screens.hasNext();) {
            for (String line : ((String)screens.next()).split("\n")) {
                // The pattern must match to the end of the line, so the broken word has to close
                // it.
                if (line.matches("(?s).*" + brokenWord)) return true;
            }
        }
        return false;
    }
}
