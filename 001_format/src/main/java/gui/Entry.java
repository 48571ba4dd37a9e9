/*
 * Builds the panel for one opened text file, with output and input format controls on the left, a
 * preview image on the right, and Preview and Close buttons below. Changing a control only sets a
 * changed flag. Pressing Preview copies every control into the FormatConfig, replaces any running
 * FileFormatter with a new one and draws its current screen. The up and down buttons then page
 * through that formatter's screens. The window that owns the panel reads its name, config, screen
 * iterator and screen count, and getBookIterator first rebuilds the formatter if the settings
 * changed or no formatter exists.
 */
package gui;

import format.FileFormatter;
import format.FormatConfig;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.sourceforge.jiu.data.MemoryBilevelImage;
import net.sourceforge.jiu.gui.awt.ImageCanvas;
import net.sourceforge.jiu.gui.awt.ImageCreator;

import reader.Slice;

import util.PropertyToHash;

public class Entry extends JPanel {
    File                file;
    FileFormatter       fileFormatter;
    FormatConfig        config;
    /**
     * Set by the action listener of every control and cleared only after a preview has been built;
     * getBookIterator rebuilds the formatter while it is true.
     */
    boolean             stateChanged;
    
    /**
     * Written only by getBookIterator, so getScreenCount returns 0 until that method has run.
     */
    int                 screenCount;
    
    /**
     * These maps are static but each new Entry's constructor reassigns them, so all entries share
     * the maps loaded by the most recently built one. Each map takes a config key to the text its
     * combo box shows.
     */
    static Map       languages, fonts, lineSpacings, encodings, indents,
                        paragraphStart;
    ResourceBundle      properties = ResourceBundle.getBundle("properties.Entry");
    /**
     * Holds the settings read by this class: PHONE_ID, FONT_DIRECTORY and the DEFAULT_* keys that
     * preselect the controls.
     */
    ResourceBundle      defaultConfig;

    Container           container;


    JButton             buttonUp = new JButton(),
                        buttonDown = new JButton(),
                        buttonPreview = new JButton(),
                        buttonClose = new JButton();
                                    
    JComboBox           comboBoxFont, comboBoxLanguage, comboBoxEncoding,
                        comboBoxIndent, comboBoxParagraphStart, comboBoxLineSpacing;
    
    JCheckBox           checkBoxHyphenate, checkBoxJustify;
    
    JTextField          textFieldName;
    
    JPanel              preview;
    
    /**
     * Replaced by a new screen-sized image on every draw, then converted into awtImage for the
     * canvas ic.
     */
    MemoryBilevelImage      previewArea;
    java.awt.Image          awtImage;
    ImageCanvas             ic;

    /**
     * The order matters: the maps must be loaded before controls() fills the combo boxes, and
     * config must exist before preview() reads its width and height.
     */
    public Entry(Container container, File file, ResourceBundle defaultConfig) throws Exception {
        this.defaultConfig = defaultConfig;
        this.container = container;
        this.file = file;   
        // The phone id is lowercased before it is passed to FormatConfig.
        config = new FormatConfig(defaultConfig.getString("PHONE_ID").toLowerCase());

        languages = PropertyToHash.getHash("properties.Languages");
        fonts = readFontNames();
        lineSpacings = PropertyToHash.getHash("properties.LineSpacings");
        encodings = PropertyToHash.getHash("properties.Encodings");
        indents = PropertyToHash.getHash("properties.Indents");
        paragraphStart = PropertyToHash.getHash("properties.ParagraphStart");

        setLayout(new BorderLayout());
        add(controls(), BorderLayout.WEST);
        add(preview(), BorderLayout.EAST);
        JPanel buttons = new JPanel();
        buttonPreview.setText(properties.getString("button_preview"));
        buttonPreview.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionGeneratePreview(e);
            }
        });
        buttonClose.setText(properties.getString("button_close"));
        buttonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Through the main window, which also updates its menu.
                ((MainWindow)getTopLevelAncestor()).actionClose(e);
            }
        });
        buttons.add(buttonPreview);
        buttons.add(buttonClose);
        add(buttons, BorderLayout.SOUTH);
    }

    private JPanel controls() throws Exception {
        JPanel controls = new JPanel();
        controls.setLayout(new BorderLayout());

        controls.add(outputControls(), BorderLayout.NORTH);
        controls.add(inputControls(), BorderLayout.SOUTH);

        return controls;
    }

    private JPanel outputControls() throws Exception {
        JPanel controls = new JPanel();
        // Six rows of two cells, one row for each label and control pair added below.
        controls.setLayout(new GridLayout(6, 2));
        controls.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), properties.getString("border_output_format")));

        controls.add(new JLabel(properties.getString("label_name")));
        controls.add(textFieldName = new JTextField(12));
        // The default name is the file name without its last extension: "story.txt" gives "story",
        // "a.tar.gz" gives "a.tar", and a name with no dot is kept whole.
        String n = file.getName();
        if (n.lastIndexOf('.') != -1) {
            n = n.substring(0, n.lastIndexOf('.'));
        }
        textFieldName.setText(n);
        textFieldName.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        controls.add(new JLabel(properties.getString("label_font")));
        controls.add(comboBoxFont = new JComboBox());
        populateFromHash(comboBoxFont, fonts);
        comboBoxFont.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        controls.add(new JLabel(properties.getString("label_line_spacing")));
        controls.add(comboBoxLineSpacing = new JComboBox());
        populateFromHash(comboBoxLineSpacing, lineSpacings);
        comboBoxLineSpacing.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        controls.add(new JLabel(properties.getString("label_paragraph_indent")));
        controls.add(comboBoxIndent = new JComboBox());
        populateFromHash(comboBoxIndent, indents);
        comboBoxIndent.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        controls.add(new JLabel(properties.getString("label_justify")));
        controls.add(checkBoxJustify = new JCheckBox());
        checkBoxJustify.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        controls.add(new JLabel(properties.getString("label_hyphenate")));
        controls.add(checkBoxHyphenate = new JCheckBox());
        checkBoxHyphenate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        // Any capitalisation of "true" checks the box; every other value leaves it unchecked. A
        // missing key makes getString throw, and the exception leaves the constructor.
        if (defaultConfig.getString("DEFAULT_HYPHENATE_TEXT").toLowerCase().equals("true")) {
            checkBoxHyphenate.setSelected(true);
        }
        if (defaultConfig.getString("DEFAULT_JUSTIFY_TEXT").toLowerCase().equals("true")) {
            checkBoxJustify.setSelected(true);
        }
        // Each default is stored as a config key, so the map turns it into the display text that
        // the combo box holds.
        comboBoxFont.setSelectedItem(fonts.get(defaultConfig.getString("DEFAULT_FONT_NAME")));
        comboBoxLineSpacing.setSelectedItem(lineSpacings.get(defaultConfig.getString("DEFAULT_LINE_SPACING")));
        comboBoxIndent.setSelectedItem(indents.get(defaultConfig.getString("DEFAULT_PARAGRAPH_INDENT")));

        return controls;
    }

    private JPanel inputControls() throws Exception {
        JPanel controls = new JPanel();
        // Three rows for the language, encoding and paragraph-start pairs.
        controls.setLayout(new GridLayout(3, 2));
        controls.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), properties.getString("border_input_format")));

        controls.add(new JLabel(properties.getString("label_language")));
        controls.add(comboBoxLanguage = new JComboBox());
        populateFromHash(comboBoxLanguage, languages);
        comboBoxLanguage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        controls.add(new JLabel(properties.getString("label_encoding")));
        controls.add(comboBoxEncoding = new JComboBox());
        populateFromHash(comboBoxEncoding, encodings);
        comboBoxEncoding.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        controls.add(new JLabel(properties.getString("label_paragraph_start")));
        controls.add(comboBoxParagraphStart = new JComboBox());
        populateFromHash(comboBoxParagraphStart, paragraphStart);
        comboBoxParagraphStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionStateChanged(e);
            }
        });

        comboBoxLanguage.setSelectedItem(languages.get(defaultConfig.getString("DEFAULT_TEXT_LANGUAGE")));
        comboBoxEncoding.setSelectedItem(encodings.get(defaultConfig.getString("DEFAULT_TEXT_ENCODING")));
        comboBoxParagraphStart.setSelectedItem(paragraphStart.get(defaultConfig.getString("DEFAULT_PARAGRAPH_START")));

        return controls;
    }

    private JPanel preview() throws Exception {
        preview = new JPanel();
        preview.setLayout(new BorderLayout());
        preview.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), properties.getString("border_preview")));

        // The scroll area is sized to the screen width and height from config.
        ScrollPane sp = new ScrollPane();
        sp.setSize(config.getWidth(), config.getHeight());

        buttonUp.setText(properties.getString("button_up"));
        buttonUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionPrevious(e);
            }
        });
        buttonDown.setText(properties.getString("button_down"));
        buttonDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionNext(e);
            }
        });

        previewArea = new MemoryBilevelImage(config.getWidth(), config.getHeight());
        // Rendering an empty string gives a blank screen-sized image, so the preview is not empty
        // before any formatter exists.
        Slice slice = config.getFontRenderer().render("");
        // The renderer's bytes are flipped in place and then used as the image's packed bits.
        previewArea.setBytes(invertBilevelData((byte[])slice.image));
        awtImage = ImageCreator.convertToAwtImage(previewArea, 0xff000000);
        ic = new ImageCanvas(sp);
        ic.setImage(awtImage);

        preview.add(ic, BorderLayout.CENTER);
        preview.invalidate();

        JPanel buttons = new JPanel();
        preview.add(buttons, BorderLayout.SOUTH);
        buttons.add(buttonUp);
        buttons.add(buttonDown);

        return preview;
    }

    public void actionClose(ActionEvent e) {
        if (fileFormatter != null) fileFormatter.abort();
        // The container is the tab pane that MainWindow passed in, so removing this panel also
        // removes its tab.
        container.remove(this);
    }

    private void actionNext(ActionEvent ev) {
        // Paging does nothing until Preview has created a formatter.
        if (fileFormatter != null) {
            fileFormatter.nextScreen();
            drawScreen();
        }
    }

    private void actionPrevious(ActionEvent ev) {
        if (fileFormatter != null) {
            fileFormatter.previousScreen();
            drawScreen();
        }
    }

    private void actionGeneratePreview(ActionEvent ev) {
        try {
            // Each combo box's display text is mapped back to its config key with getKey. The
            // numeric settings are parsed from those keys, so a key that doesn't match (null) or
            // isn't a number throws and ends up in the catch below.
            config.setJustifyParagraph(checkBoxJustify.isSelected());
            config.setHyphenation(checkBoxHyphenate.isSelected());
            config.setFont(getKey(fonts, comboBoxFont.getSelectedItem()), defaultConfig);
            config.setLineSpacing(Integer.parseInt(getKey(lineSpacings, comboBoxLineSpacing.getSelectedItem())));
            config.setLanguage(getKey(languages, comboBoxLanguage.getSelectedItem()));
            config.setEncoding(getKey(encodings, comboBoxEncoding.getSelectedItem()));
            config.setParagraphIndent(Integer.parseInt(getKey(indents, comboBoxIndent.getSelectedItem())));
            config.setParagraphStart(Integer.parseInt(getKey(paragraphStart, comboBoxParagraphStart.getSelectedItem())));

            // The old formatter is aborted before it is replaced, so only one formatter works on
            // this entry.
            if (fileFormatter != null) fileFormatter.abort();
            fileFormatter = new FileFormatter(file, config);
            fileFormatter.start();
            drawScreen();
            // Cleared only after the new formatter is running and drawn, so from then on the
            // settings match the formatter.
            stateChanged = false;

        } catch (Exception e) {
            // Any failure here shows a dialog, prints the stack trace and ends the whole program
            // with status 1.
            JOptionPane.showMessageDialog(null, "Exception while trying to create preview: " + e, "Error", 
                    JOptionPane.ERROR_MESSAGE);
            e.printStackTrace(System.out);
            System.exit(1);
        }
    }

    private void actionStateChanged(ActionEvent ev) {
        stateChanged = true;
    }

    public FileFormatter getFileFormatter() {
        // Builds the formatter from the current controls only on the first call; unlike
        // getBookIterator, later changes to the settings don't cause a rebuild.
        if (fileFormatter == null) {
            actionGeneratePreview(null);
            return fileFormatter;
        }
        return fileFormatter;
    }

    /**
     * Overrides Component.getName, so this component's name is whatever the name field holds at
     * that moment.
     */
    public String getName() {
        return textFieldName.getText();
    }

    private void drawScreen() {
        try {
            // A new image at the config size for every screen; the renderer receives bytes in the
            // font's own encoding, not the Java string.
            previewArea = new MemoryBilevelImage(config.getWidth(), config.getHeight());
            String screenString = fileFormatter.getCurrentScreen();
            byte byteString[] = screenString.getBytes(config.getFont().getEncoding());
            Slice slice = config.getFontRenderer().render(byteString);
            previewArea.setBytes(invertBilevelData((byte[])slice.image));
            awtImage = ImageCreator.convertToAwtImage(previewArea, 0xff000000);
            ic.setImage(awtImage);
            // Revalidated so the panel lays out the canvas again with the new image.
            preview.revalidate();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Exception while trying to draw screen: " + ex, "Error", 
                    JOptionPane.ERROR_MESSAGE);
            // A failure while drawing ends the program with status 1.
            System.exit(1);
        }
    }

    /**
     * XOR with all ones flips every bit of each byte in place (0x0F becomes 0xF0, 0x00 becomes
     * 0xFF) and returns the same array; null is passed through unchanged.
     */
    private byte[] invertBilevelData(byte []row) {
        if (row != null) {
            for (int i = 0; i < row.length; i++) {
                // The compound assignment narrows the int result back to a byte, so only the low 8
                // bits count.
                row[i] ^= 0xffffffff;
            }
            return row;
        }
        return row;
    }

    private void populateFromHash(JComboBox cb, Map hash) {
        // Items are added in the map's iteration order; for the TreeMap of fonts that is
        // alphabetical order.
        Iterator i = hash.values().iterator();
        while (i.hasNext()) cb.addItem(i.next());
    }

    /**
     * Returns the first key mapped to the given value, or null if none is.
     */
    private String getKey(Map map, Object value) {
        // A linear scan over every key. When two keys share a display text, the first key in
        // iteration order wins. Keys are cast to String, so the map must hold only String keys.
        Iterator i = map.keySet().iterator();
        String key;
        while (i.hasNext()) {
            key = (String)i.next();
            // A null value never equals a stored value, so null comes back.
            if (map.get(key).equals(value)) return key;
        }
        return null;
    }

    public FormatConfig getConfig() {
        return config;
    }

    public Iterator getBookIterator() throws Exception {
        // Rebuilds when no formatter exists yet or a control changed after the last build.
        if (fileFormatter == null || stateChanged) actionGeneratePreview(null);
        // The count is kept for later getScreenCount calls.
        screenCount = fileFormatter.getScreenCount();
        return fileFormatter.iterator();
    }

    public String getFontName() {
        return config.getFontName();
    }

    public int getScreenCount() {
        return screenCount;
    }

    private Map readFontNames() throws Exception {
        Map result = new TreeMap();

        String fontDirName = defaultConfig.getString("FONT_DIRECTORY") + "/";
        File fontDir = new File(fontDirName);
        // listFiles returns null when the path is not a readable directory; fontList.length then
        // throws a NullPointerException, which leaves the constructor.
        File [] fontList = fontDir.listFiles();

        for (int i = 0; i < fontList.length; i++) {
            String fontName = fontList[i].getName();
            // Drops the last character of each file name, so "serif1" and "serif2" both become
            // "serif" and get a single entry; key and value are the same string.
            fontName = fontName.substring(0, fontName.length() - 1);
            if (!result.containsKey(fontName)) result.put(fontName, fontName);
        }
        return result;
    }
}
