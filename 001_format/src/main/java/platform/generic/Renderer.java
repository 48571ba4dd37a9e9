package platform.generic;

import font.Font;
import font.FontRenderer;

import reader.Slice;

public class Renderer implements FontRenderer {
	Font font;
	int lineSpacing;
	int imageSize;
	int height;
	int alignedWidth;
	int screenWidth;
	
	public Renderer() {
		this.lineSpacing = 0;
	}
	
	public void clear() {
		this.font = null;
		this.lineSpacing = 0;
		this.imageSize = 0;
		this.height = 0;
		this.alignedWidth = 0;
		this.screenWidth = 0;
	}
	
	public void setFont(Font font) throws Exception {
		this.font = font;
	}
	
	public void setLineSpacing(int ls) throws Exception {
		this.lineSpacing = ls;
	}
	
	public void setSize(int width, int height) throws Exception {
		this.height = height;
		this.screenWidth = width;
		// Width rounds up to whole bytes, so rows are byte-aligned: width 101 gives alignedWidth
		// 104.
		this.alignedWidth = ((width + 7) / 8 * 8);
		// Size is in bytes, one bit per pixel: width 101, height 80 gives 13 * 80 = 1040.
		this.imageSize = ((width + 7 ) / 8 * height);
	}
	
	public Slice render(String s) throws Exception {
		return render(s.getBytes());
		
	}
	
	public Slice render(byte[] dataBuffer) throws Exception {
		Slice slice = new Slice();
		slice.height = height;
		slice.width = alignedWidth;
		slice.image = new byte[imageSize];		
		return render(dataBuffer, slice);
	}
	
	public Slice render(byte[] dataBuffer, Slice slice) throws Exception {
		int xoffset = 0;
		int yoffset = 0;
		char cur_char;
		boolean seen_space = false;
		int char_width;
		byte[] char_image;

		for (int i = 0; i < dataBuffer.length; i++) {
			// Mask so bytes 0x80-0xff become 128-255 rather than negative chars.
			cur_char = (char)(dataBuffer[i] & 0xff);
			
			// 0x0a means we hit newline, increment yoffset
			// (font height + line spacing) for every line in this slice
			// and reset horizontal offset to zero.
			// 0x20 means we hit a space, so set a flag so we
			// increment xoffset on next iteration; after a space it is the gap's width
			if (cur_char == 0x20 && seen_space == false) {
				seen_space = true;
			} else if (seen_space == true) {
				// The byte after a space is never drawn. Its value (0-255) is the gap in pixels,
				// even if it is 0x0a or 0x20.
				xoffset += cur_char;
				seen_space = false;
			} else if (cur_char == 0x0a) {
				// yoffset counts bits, not rows: alignedWidth 104, font height 8, spacing 2 moves
				// it 1040 bits.
				yoffset += alignedWidth * (font.height() + lineSpacing);
				xoffset = 0;
			} else { // not a space or a newline, so we actually render something
				char_width = font.charWidth(cur_char);
				
				char_image = font.glyph(cur_char);
				
				// bytewidth is the number of full or partial
				// bytes required to hold the glyph
				int byteWidth = (char_width + 7) / 8;
				
				// Start bit of the glyph's top row: xoffset pixels plus yoffset bits.
				int linebase = xoffset + yoffset;
				
				// our internal rendering position. this is seperate from
				// xoffset because it needs to be incremented by alignedWidth
				// everytime we move down a row.
				int pos = linebase;
				
				// for each row of the font, write a calculated number of pixels
				for (int row = 0; row < font.height(); row++) {
					// writeBits uses its fourth argument directly as a byte index into src, so
					// this is the glyph row's first byte.
					writeBits((byte[])slice.image,        // destination image 
							  pos,                        // destination position in bits
							  char_image,                 // source image from glyph() method
							  byteWidth * row,            // source row position in bytes
							  char_width                  // number of pixels to write
							  );
					
					// increment to next row
					pos += alignedWidth;
				}
				xoffset += char_width;
			}
		}
		
		return slice;
	}

	/**
	 * ORs nbits into destination from bit dst_bitpos, high bit first. dst_bitpos 13 means byte 1,
	 * bit 5: each source byte shifts right 5, and its low 5 bits spill into the next byte.
	 */
	public void writeBits(byte[] destination, int dst_bitpos, byte[] src, int src_bitpos, int nbits) throws Exception {
		int byte_offset = nbits / 8;
		int leftover_bits = nbits % 8;
		int dst_bytepos = dst_bitpos / 8;
		int dst_bitpos_in_byte = dst_bitpos % 8;
				
		try {
			int src_bytepos;
			// copy in whole bytes
			for (src_bytepos = src_bitpos; src_bytepos < src_bitpos + byte_offset; src_bytepos++) {
				destination[dst_bytepos] |= (src[src_bytepos] & 0xFF) >> dst_bitpos_in_byte;
				if (dst_bitpos_in_byte != 0) {
					destination[dst_bytepos + 1] = (byte)((src[src_bytepos] & 0xff) << (8 - dst_bitpos_in_byte));
				}
				dst_bytepos += 1;
			} // copy in remaining bits
			
			// The last partial byte is copied whole, not masked to leftover_bits.
			if (leftover_bits > 0) {
				destination[dst_bytepos] |= ((src[src_bytepos] & 0xFF) >> dst_bitpos_in_byte);
				if (dst_bitpos_in_byte + leftover_bits > 8) {
					destination[dst_bytepos + 1] = (byte)((src[src_bytepos] & 0xff) << (8 - dst_bitpos_in_byte));
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Any index past either array ends up here, e.g. text that runs beyond the slice
			// image.
			throw new ArrayIndexOutOfBoundsException("renderScreen(): unable to render image, string is too long");
		}
	}
}
