package makefont;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import net.sourceforge.jiu.data.MemoryBilevelImage;

/**
 * Splits a PFT font into files basename0, basename1 and so on. Each file ends with MARKER_NEXT
 * except the last, which ends with MARKER_STOP.
 */
class ConvertToChunks {
	PftFont font;
	MemoryBilevelImage bitmap;
	String	name;

    private final static int CHUNK_SIZE = 4096;

    private final static int MARKER_GLYPH = 0x01;
    private final static int MARKER_NEXT  = 0x02;
    private final static int MARKER_STOP  = 0x03;
    

	public ConvertToChunks (File file, String fontName) throws Exception {
		RandomAccessFile in = new RandomAccessFile (file, "r");
		try {
			font = new PftFont (in);
		} finally {
			in.close();
		}
        bitmap = new MemoryBilevelImage (font.width(), font.height(), font.bitmap ());
        name = fontName;
    }


	private int getGlyphWidth (int charCode) {
		return font.getRealWidth (charCode);
	}

	private byte[] getGlyphBytes (int charCode) throws Exception {
        int glyphWidth = font.getRealWidth (charCode);
        if (glyphWidth == -1)
		    return null;

		int glyphLoc = font.getRealLocation(charCode);
		// Rows are padded to whole bytes, so a 10-pixel glyph takes 2 bytes per row.
		int glyphByteWidth = (glyphWidth + 7) / 8;
		MemoryBilevelImage  glyphImage = new MemoryBilevelImage (glyphWidth, font.height());
		byte[] glyphBytes = glyphImage.getBytes();
		for (int y = 0; y < font.height(); y++) {
			bitmap.getPackedBytes (glyphLoc, y, glyphWidth, glyphBytes, y*glyphByteWidth, 0);
		}
		return glyphBytes;
	}


	private int getDefaultGlyphWidth () {
		return font.getDefaultWidth();
	}

	private byte[] getDefaultGlyphBytes () throws Exception {
		int glyphWidth = font.getDefaultWidth();
		int glyphLoc = font.getDefaultLocation();
		int glyphByteWidth = (glyphWidth + 7) / 8;
		MemoryBilevelImage  glyphImage = new MemoryBilevelImage (glyphWidth, font.height());
		byte[] glyphBytes = glyphImage.getBytes();
		for (int y = 0; y < font.height(); y++) {
			bitmap.getPackedBytes (glyphLoc, y, glyphWidth, glyphBytes, y*glyphByteWidth, 0);
		}
		return glyphBytes;
	}


	public void writeFont (String basename) throws Exception {
        int chunk_id = 0;

        DataOutputStream os = new DataOutputStream (new FileOutputStream (basename + chunk_id));

        // Font record
        os.writeInt (font.lastChar() - font.firstChar());   //last glyph index
        os.writeInt (font.getMaxWidth());                   //max char width
        os.writeInt (font.height());                        //font height
        os.writeInt (font.firstChar());                     //first character
        os.writeInt (font.lastChar());                      //last character

        // records for glyphs, then one for the default glyph
        for (int i=0; i<=font.lastChar()-font.firstChar()+1; i++)
        {
            os.writeByte (MARKER_GLYPH);
            os.write (getGlyphRecord (i));

            // we need to close this chunk 
            if (os.size() >= CHUNK_SIZE)
            {
                os.writeByte (MARKER_NEXT);
                os.close();
                chunk_id += 1;
                os = new DataOutputStream (new FileOutputStream (basename + chunk_id));
            }
        }
        os.writeByte (MARKER_STOP);
        os.close();
    }


	/**
	 * A record is an int width, then, unless the width is -1 for a missing glyph, an int byte
	 * count and the packed rows. The argument is the glyph index counted from firstChar; the one
	 * past lastChar is the default glyph.
	 */
	private byte[] getGlyphRecord (int i) throws Exception{
        byte[] glyphBytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        DataOutputStream os = new DataOutputStream (baos);
        boolean defaultGlyph = i > font.lastChar() - font.firstChar();

        // real glyphs, or the default glyph
        os.writeInt (defaultGlyph ? getDefaultGlyphWidth () : getGlyphWidth (i));

        glyphBytes = defaultGlyph ? getDefaultGlyphBytes () : getGlyphBytes (i);
        if (glyphBytes != null)
        {
            os.writeInt (glyphBytes.length);
            os.write (glyphBytes);
        }

		os.flush();
        return baos.toByteArray();
	}
}
