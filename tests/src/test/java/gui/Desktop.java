package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** Test helpers: the tool's configuration, modal dialogs answered from another thread, and
  * suites saved through Entry and MidletWriter. */
public class Desktop {

    public static ResourceBundle config() throws Exception {
        String name = ResourceBundle.getBundle("properties.Main").getString("config_file_name");
        return new PropertyResourceBundle(new FileInputStream(name));
    }

    /** Runs action on the event thread and answers the modal dialogs it shows, in turn. */
    @SafeVarargs
    public static void answer(Runnable action, Consumer<JDialog>... answers) throws Exception {
        Thread answering = new Thread(() -> {
            JDialog previous = null;
            for (Consumer<JDialog> answer : answers) {
                JDialog dialog = waitForDialog(previous);
                SwingUtilities.invokeLater(() -> answer.accept(dialog));
                previous = dialog;
            }
        });
        answering.start();
        SwingUtilities.invokeAndWait(action);
        answering.join(10000);
    }

    private static JDialog waitForDialog(JDialog previous) {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && w != previous) return (JDialog)w;
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { return null; }
        }
        throw new AssertionError("no dialog shown");
    }

    /** The first component of the given type inside c, or null. */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container)child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An entry for a text file with the given font, line spacing and language, previewed. */
    public static Entry entry(File text, String font, String lineSpacing, String language) throws Exception {
        Entry[] entry = new Entry[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                entry[0] = new Entry(new JTabbedPane(), text, config());
                entry[0].comboBoxFont.setSelectedItem(font);
                entry[0].comboBoxLineSpacing.setSelectedItem(lineSpacing);
                entry[0].comboBoxLanguage.setSelectedItem(language);
                entry[0].buttonPreview.doClick();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return entry[0];
    }

    /** Saves the entries as dir/name.jar and dir/name.jad; returns the jad. */
    public static File save(File dir, String name, Entry... entries) throws Exception {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) list.add(e);
        MidletWriter writer = new MidletWriter(config(), list);
        File jar = new File(dir, name + ".jar");
        File jad = new File(dir, name + ".jad");
        writer.writeJar(jar);
        writer.writeJad(jad, jar, name);
        return jad;
    }
}
