/*
 * The application frame. It has File and Help menus and a tab pane that holds one Entry per opened
 * text file. Open adds tabs until MAX_ENTRIES is reached. Close hands the selected tab to its
 * Entry and then updates which menu items are enabled. Save passes every tab's Entry, in tab
 * order, to a MidletWriter that writes a .jar file and a .jad file. The tab pane sits in the
 * content pane only while it holds tabs, and closing the window exits the program.
 */
package gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class MainWindow extends JFrame {
    ResourceBundle properties = ResourceBundle.getBundle("properties.MainWindow");
    ResourceBundle defaultConfig;
    
    /**
     * Null until the first approved Open; until then the chooser starts in DEFAULT_OPEN_DIRECTORY.
     */
    File            openDirectory = null;
    
    /**
     * Open is disabled once the tab count reaches this value, and Close enables it again when the
     * count drops below it.
     */
    static final int    MAX_ENTRIES = 32;

    JPanel contentPane;
    JTabbedPane entryPane = new JTabbedPane();
    JMenuBar jMenuBar = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileOpen = new JMenuItem();
    JMenuItem jMenuFileSave = new JMenuItem();
    JMenuItem jMenuFileClose = new JMenuItem();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    JLabel statusBar = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Construct the frame
     */
    public MainWindow(ResourceBundle defaultConfig) {
        this.defaultConfig = defaultConfig;

        //Enable events for Frame object.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        //Initialize visual components
        try {
            // If the frame cannot be built, a dialog is shown and the program exits with status 1.
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex, "Exception while trying to create main window", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
    }


    /**
     * Component initialization
     * @throws Exception 
     */
    private void jbInit() throws Exception  {
        contentPane = (JPanel) getContentPane();
        contentPane.setLayout(borderLayout1);
        // The frame size comes from property strings; a value that isn't a number throws, and the
        // constructor's catch exits.
        setSize(new Dimension(new Integer(properties.getString("size_x")).intValue(), new Integer(properties.getString("size_y")).intValue()));

        setTitle(properties.getString("title") + " / " + defaultConfig.getString("PHONE_ID"));
        statusBar.setText(" ");
        jMenuFile.setText(properties.getString("menu_file"));
        jMenuFileExit.setText(properties.getString("menu_file_exit"));
        jMenuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionExit(e);
            }
        });
        jMenuFileOpen.setText(properties.getString("menu_file_open"));
        // CTRL-O
        jMenuFileOpen.setAccelerator(KeyStroke.getKeyStroke("ctrl O"));
        jMenuFileOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionOpen(e);
            }
        });
        jMenuFileSave.setText(properties.getString("menu_file_save"));
        //CTRL-S
        jMenuFileSave.setAccelerator(KeyStroke.getKeyStroke("ctrl S"));
        jMenuFileSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSave(e);
            }
        });
        // Save and Close start disabled and are enabled only once a tab exists.
        jMenuFileSave.setEnabled(false);
        jMenuFileClose.setText(properties.getString("menu_file_close"));
        jMenuFileClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionClose(e);
            }
        });
        jMenuFileClose.setEnabled(false);
        jMenuHelp.setText(properties.getString("menu_help"));
        jMenuHelpAbout.setText(properties.getString("menu_help_about"));
        jMenuHelpAbout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionAbout(e);
            }
        });
        jMenuFile.add(jMenuFileOpen);
        jMenuFile.add(jMenuFileSave);
        jMenuFile.add(jMenuFileClose);
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar.add(jMenuFile);
        jMenuBar.add(jMenuHelp);
        setJMenuBar(jMenuBar);
        contentPane.add(statusBar, BorderLayout.SOUTH);
    }


    public void actionExit(ActionEvent e) {
        System.exit(0);
    }


    public void actionOpen(ActionEvent e) {
        JFileChooser fc = new JFileChooser();
        try {
            // If the directory key is missing, getString throws; the empty catch ignores it, and
            // the chooser keeps its own default directory.
            if (openDirectory == null) {
                String defaultOpenDirectory = defaultConfig.getString("DEFAULT_OPEN_DIRECTORY");
                fc.setCurrentDirectory(new File(defaultOpenDirectory));
            } else {
                fc.setCurrentDirectory(openDirectory);
            }
        } catch (Exception ex) {}
        fc.setMultiSelectionEnabled(true);
        int returnVal = fc.showOpenDialog(this);
    
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File [] fileList = fc.getSelectedFiles();
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                if(!file.exists()) {
                    JOptionPane.showMessageDialog(null, "File does not exists: " + file.getName(), "File does not exists", JOptionPane.ERROR_MESSAGE);
                    // Returns at once, so later files in the selection are skipped, and the steps
                    // after the loop (remembering the directory, updating the menus) are not run.
                    return;
                }

                if (!file.canRead()) {
                    JOptionPane.showMessageDialog(null, "Unable to read from file: " + file.getName(), "Unable to read file", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                try {
                    // The tab pane is passed as the container, so Entry.actionClose removes the
                    // tab when it removes itself.
                    Entry ent = new Entry(entryPane, file, defaultConfig);
                    // The tab shows the file name, and its tooltip shows the absolute path.
                    entryPane.addTab(file.getName(), null, ent, file.getAbsolutePath());
                    entryPane.setSelectedComponent(ent);
                } catch(Exception ex) {
                    ex.printStackTrace();
                    // The file is skipped; the tabs already open stay.
                    JOptionPane.showMessageDialog(null, ex, "Exception while trying to create entry", JOptionPane.ERROR_MESSAGE);
                }
            }

            openDirectory = fc.getCurrentDirectory();

            if (entryPane.getTabCount() > 0) {
                jMenuFileSave.setEnabled(true);
                jMenuFileClose.setEnabled(true);
                contentPane.add(entryPane, BorderLayout.NORTH);
                contentPane.revalidate();
            }

            if (entryPane.getTabCount() >= MAX_ENTRIES) jMenuFileOpen.setEnabled(false);
        }
    }

    public void actionClose(ActionEvent e) {
        // Null when no tab is selected, for example when the pane is empty.
        Entry entry = (Entry)entryPane.getSelectedComponent();
        if (entry != null) {
            // The entry removes itself from the pane, so the tab count below already reflects the
            // close.
            entry.actionClose(null);
        }

        if (entryPane.getTabCount() == 0) {
            jMenuFileSave.setEnabled(false);
            jMenuFileClose.setEnabled(false);
            contentPane.remove(entryPane);
            // Repainted, or the removed pane stays on the screen.
            contentPane.repaint();
        }

        if (entryPane.getTabCount() < MAX_ENTRIES) jMenuFileOpen.setEnabled(true);
    }

    public void actionSave(ActionEvent e) {
        JFileChooser fc = new JFileChooser();
        try {
            String defaultSaveDirectory = defaultConfig.getString("DEFAULT_SAVE_DIRECTORY");
            fc.setCurrentDirectory(new File(defaultSaveDirectory));
        } catch (Exception ex) {}
        int returnVal = fc.showSaveDialog(this);
    
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                // Entries are collected in tab order and handed to the writer in that order.
                ArrayList entries = new ArrayList();
            
                for (int i = 0; i < entryPane.getTabCount(); i++) {
                    entries.add(entryPane.getComponentAt(i));
                }
                MidletWriter mw = new MidletWriter(defaultConfig, entries);
                // The chosen name gets both suffixes in the same directory: "book" gives
                // "book.jar" and "book.jad".
                File jarFile = new File(fc.getSelectedFile().getParent(), fc.getSelectedFile().getName() + ".jar");
                File jadFile = new File(fc.getSelectedFile().getParent(), fc.getSelectedFile().getName() + ".jad");
                // Only the existence of the jar triggers the question. Answering No writes neither
                // file, and OK_OPTION has the same value as YES_OPTION.
                if (jarFile.exists()) {
                    if (JOptionPane.showConfirmDialog(null, "Owerwrite: " + jarFile.getName() + " and " + jadFile.getName(),
                            "Files will be overwritten", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                        mw.writeJar(jarFile);
                        // The jad is written after the jar and receives the jar file and the base
                        // name.
                        mw.writeJad(jadFile, jarFile, fc.getSelectedFile().getName());
                    }
                    return;
                }
                mw.writeJar(jarFile);
                mw.writeJad(jadFile, jarFile, fc.getSelectedFile().getName());
            } catch(Exception ex) {
                ex.printStackTrace();
                // Any failure while writing shows a dialog; the open tabs stay, so the user can save
                // again.
                JOptionPane.showMessageDialog(null, ex, "Exception while trying to create MIDlet", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Help | About action performed
     * @param e 
     */
    public void actionAbout(ActionEvent e) {
        AboutBox dlg = new AboutBox(this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        // Centres the dialog over the frame: an 800×600 frame at (100,50) with a 400×200 dialog
        // gives (300,250). The size used here is the preferred size from before pack.
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }

    /**
     * Overridden so we can exit when window is closed.
     * @param e 
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // The superclass handles the event first; on closing the program exits with status 0,
        // whatever tabs are still open.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            actionExit(null);
        }
    }
}
