/*
 * Loads fonts from a directory on disk: loadFont records the base directory and then calls the
 * parent loader, and openChunk opens the file whose name is appended directly to that directory
 * string.
 */
package gui;

import font.Font;

import java.io.DataInputStream;
import java.io.FileInputStream;

public class FontFabric extends font.FontFabric {
    private String fontDir;

    public Font loadFont(String baseDir, String fontName) throws Exception {
        fontDir = baseDir;
        return super.loadFont(fontName);
    }

    public DataInputStream openChunk(String name) throws Exception {
        // No separator is inserted, so baseDir must end with one, and loadFont must have run
        // before this method.
        return new DataInputStream(new FileInputStream(fontDir + name));
    }
}
