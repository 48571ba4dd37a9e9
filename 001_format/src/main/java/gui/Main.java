/*
 * Starts the desktop tool: it reads the path of the configuration file from the properties.Main
 * bundle, loads that file as a property bundle and shows a MainWindow built from it.
 */
package gui;

import java.io.FileInputStream;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Starts the desktop tool with the configuration file that properties.Main names.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        ResourceBundle properties = ResourceBundle.getBundle("properties.Main");
        FileInputStream config = new FileInputStream(properties.getString("config_file_name"));
        ResourceBundle defaultConfig = new PropertyResourceBundle(config);
        // PropertyResourceBundle reads the whole stream in its constructor, so the file can be
        // closed before the window uses the bundle.
        config.close();
        new MainWindow(defaultConfig).setVisible(true);
    }
}
