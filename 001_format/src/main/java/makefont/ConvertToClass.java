/*
 * Builds a font class from a font file read by PftFont: each glyph is cut out of the font's strip
 * bitmap as packed rows, collected with its width into parallel tables, and handed to a FontWriter
 * for the class font.bitmap.<fontName>, which writeFontClass then writes to a file.
 */
package makefont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import net.sourceforge.jiu.data.MemoryBilevelImage;

class ConvertToClass {
    File file;
    FontWriter fontWriter;

	public ConvertToClass (File file, String fontName) {
        this.file = file;
        fontWriter =  new FontWriter ("font.bitmap." + fontName);
    }

    public void writeFontClass (String fileName) throws Exception {
        // The tables must be set on the FontWriter before write runs, since its generated code is
        // built from them.
        createFontClass ();
        FileOutputStream out = new FileOutputStream (fileName);
        try {
            fontWriter.write (out);
        } finally {
            out.close ();
        }
    }

    private void createFontClass () throws Exception {
		RandomAccessFile in = new RandomAccessFile (file, "r");
		PftFont font;
		try {
			font = new PftFont (in);
		} finally {
			in.close();
		}
        MemoryBilevelImage bitmap = new MemoryBilevelImage (font.width(), font.height(), font.bitmap ());
        int	glyphLoc, glyphWidth, glyphByteWidth;
        // There is one slot per character from firstChar to lastChar, plus one for the default
        // glyph; with firstChar 32 and lastChar 126 that is 96 slots, indexes 0 to 94 real and 95
        // default.
        short[] widthTable = new short[font.lastChar()-font.firstChar()+2];
        byte[][] glyphTable = new byte[font.lastChar()-font.firstChar()+2][];
        byte[] glyphData; 

        for (int i=0; i<=font.lastChar()-font.firstChar(); i++) 
        {
		    glyphLoc = font.getRealLocation (i);
            glyphWidth = font.getRealWidth (i);
            // Rows are padded to whole bytes, so a 5-pixel glyph takes 1 byte per row and a
            // 9-pixel one takes 2.
            glyphByteWidth = (glyphWidth + 7) / 8;
            if (glyphWidth != -1) // ignore glyphs with width == -1, they are non-existent (dummy)
            {
                MemoryBilevelImage  glyph = new MemoryBilevelImage (glyphWidth, font.height());
		        glyphData = glyph.getBytes();
		        for (int y = 0; y < font.height(); y++) 
                {
			        bitmap.getPackedBytes (glyphLoc, y, glyphWidth, glyphData, y*glyphByteWidth, 0);
		        }
                widthTable[i] = (short)glyphWidth;
                glyphTable[i] = glyphData;
            } else
            {
                widthTable[i] = -1;
                glyphTable[i] = null;
            }
        }


		// The default glyph is extracted the same way and put in the last slot of both tables.
		glyphByteWidth = (font.getDefaultWidth() + 7) / 8;
		MemoryBilevelImage  glyph = new MemoryBilevelImage (font.getDefaultWidth(), font.height());
        glyphData = glyph.getBytes();
		for (int y = 0; y < font.height(); y++) 
        {
			bitmap.getPackedBytes (font.getDefaultLocation(), y, font.getDefaultWidth(), glyphData, y*glyphByteWidth, 0);
        }

        widthTable[widthTable.length-1] = (short)font.getDefaultWidth();
        glyphTable[glyphTable.length-1] = glyphData;


        fontWriter.setInfo (font.height(), font.getMaxWidth(), font.firstChar(), font.lastChar());
        fontWriter.setWidthTable (widthTable);
        fontWriter.setGlyphTable (glyphTable);
	}
}
