package makefont;

import java.io.RandomAccessFile;

/**
 * A Palm OS font resource (FontType/NFNT layout): a header of big-endian 16-bit words, the strike
 * bitmap of fRectHeight rows, the location table and the offset/width table. Glyphs are counted
 * from firstChar; the missing-symbol glyph follows lastChar.
 */
class PftFont {
	private static final int MISSING_GLYPH = 0xFFFF;

	private int firstChar;
	private int lastChar;
	private int maxWidth;
	private int height;
	private int rowWords;
	private byte[] bitmap;
	private int[] locations;
	private int[] offsetWidths;

	public PftFont (RandomAccessFile in) throws Exception {
		in.readUnsignedShort ();	// fontType
		firstChar = in.readUnsignedShort ();
		lastChar = in.readUnsignedShort ();
		maxWidth = in.readUnsignedShort ();
		in.skipBytes (6);			// kernMax, nDescent, fRectWidth
		height = in.readUnsignedShort ();
		in.skipBytes (8);			// owTLoc, ascent, descent, leading
		rowWords = in.readUnsignedShort ();
		bitmap = new byte[rowWords * 2 * height];
		in.readFully (bitmap);
		locations = readWords (in, lastChar - firstChar + 3);
		offsetWidths = readWords (in, lastChar - firstChar + 2);
	}

	private int[] readWords (RandomAccessFile in, int count) throws Exception {
		int[] words = new int[count];
		for (int i = 0; i < count; i++)
			words[i] = in.readUnsignedShort ();
		return words;
	}

	/** Width of the strike bitmap in pixels. */
	public int width () {
		return rowWords * 16;
	}

	public int height () {
		return height;
	}

	public byte[] bitmap () {
		return bitmap;
	}

	public int firstChar () {
		return firstChar;
	}

	public int lastChar () {
		return lastChar;
	}

	public int getMaxWidth () {
		return maxWidth;
	}

	/** Width of glyph i, or -1 for a missing glyph. */
	public int getRealWidth (int i) {
		if (offsetWidths[i] == MISSING_GLYPH)
			return -1;
		return locations[i + 1] - locations[i];
	}

	public int getRealLocation (int i) {
		return locations[i];
	}

	public int getDefaultWidth () {
		return locations[lastChar - firstChar + 2] - locations[lastChar - firstChar + 1];
	}

	public int getDefaultLocation () {
		return locations[lastChar - firstChar + 1];
	}
}
