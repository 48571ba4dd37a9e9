package platform.siemens;

import com.siemens.mp.game.ExtendedImage;

import font.Font;
import font.FontRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import reader.Slice;

public class Renderer implements FontRenderer {
	Font font;
	int lineSpacing;
	int imageSize;
	int height, lineAlignedHeight;
	// real-world screen width
	int screenWidth;
	// real-world aligned width
	int alignedWidth;
	// the known static font height
	int fontHeight;
	// the working image for actual glyph data
	ExtendedImage glyphImage;
	// the brush
	Graphics pageGraphics;
	// the image we use for assembly
	ExtendedImage pageImage;
	
	public Renderer() {
		lineSpacing = 0;
	}
	
	public void clear() {
		font = null;
		lineSpacing = 0;
		imageSize = 0;
		height = 0;
		lineAlignedHeight = 0;
		screenWidth = 0;
		alignedWidth = 0;
		glyphImage = null;
		pageImage = null;
		pageGraphics = null;
	}
	
	public void setFont(Font font) throws Exception {
		this.font = font;
		fontHeight = this.font.height();
		// Glyph image is the widest character rounded up to whole bytes, so any glyph fits.
		glyphImage = new ExtendedImage(Image.createImage(((this.font.maxWidth()+7)/8)*8, fontHeight));
		// Height rounded down to whole lines: 85 high, font 8, spacing 2 gives 80. Each setter
		// recomputes this, so call order does not matter, but fontHeight + lineSpacing must not be
		// zero.
		lineAlignedHeight = (this.height / (fontHeight+lineSpacing)*(fontHeight+lineSpacing));
	}
	
	public void setLineSpacing(int lineSpacing) throws Exception {
		this.lineSpacing = lineSpacing;
		lineAlignedHeight = (height / (fontHeight+this.lineSpacing)*(fontHeight+this.lineSpacing));
	}
	
	public void setSize(int width, int height) throws Exception {	
		this.screenWidth = width;
		this.alignedWidth = ((this.screenWidth + 7) / 8 * 8);
		this.height = height;
		this.imageSize = ((this.screenWidth + 7 ) / 8 * this.height);
		this.lineAlignedHeight = this.height / (fontHeight + lineSpacing) * (fontHeight + lineSpacing);
		// render draws into pageImage, so setSize must run before the first render.
		this.pageImage = new ExtendedImage(Image.createImage(this.alignedWidth, this.height));
		this.pageGraphics = pageImage.getImage().getGraphics();
	}
	
	public Slice render(String s) throws Exception {
		return render(s.getBytes());
		
	}
	
	public Slice render(byte[] dataBuffer) throws Exception {
		Slice slice = new Slice();
		slice.width = alignedWidth;
		slice.height = lineAlignedHeight;
		slice.image = new byte[imageSize];		
		return render(dataBuffer, slice);
	}
	
	public Slice render(byte[] dataBuffer, Slice slice) throws Exception {
		// xoffset, yoffset are in real coordinates(pixels)
		int xoffset = 0;
		int yoffset = 0;
		char cur_char;
		boolean seen_space = false;
		
		// A caller-supplied slice is always overwritten with this renderer's dimensions.
		slice.height = lineAlignedHeight;
		slice.width = alignedWidth;
		// The page is reused between calls, so old text must be wiped.
		pageImage.clear((byte)0);
		
		for (int i = 0; i < dataBuffer.length; i++) {
			cur_char = (char)(dataBuffer[i] & 0xff);
			
			// 0x0a means we hit newline, increment yoffset
			// (font height + line spacing) for every line in this slice
			// and reset horizontal offset to zero.
			// 0x20 means we hit a space, so set a flag so we
			// increment xoffset on next iteration; after a space it is the gap's width
			if (cur_char == 0x20 && seen_space == false) {
				seen_space = true;
			} else if (seen_space == true) {
				// The byte after a space gives the gap in pixels and is never drawn.
				xoffset += cur_char;
				seen_space = false;
			} else if (cur_char == 0x0a) {				
				// Pixels here, unlike the bit offsets in the generic renderer, because drawImage
				// takes pixel coordinates.
				yoffset += (font.height() + lineSpacing);
				xoffset = 0;
			} else { // not a space or a newline, so we actually render something
				// Cleared because a narrow glyph would otherwise keep columns from the previous
				// wider one.
				glyphImage.clear((byte)0);
				glyphImage.setPixels(
					font.glyph(cur_char), 
					0, 
					0, 
					((font.charWidth(cur_char)+7)/8)*8, 
					font.height());
				pageGraphics.drawImage(glyphImage.getImage(), xoffset, yoffset, (Graphics.LEFT|Graphics.TOP));
				xoffset = xoffset + font.charWidth(cur_char);
			}
		}
		// Copies all height rows, so slice.image must hold at least imageSize bytes.
		pageImage.getPixelBytes((byte[])slice.image, 0,0, alignedWidth, 
				height);
		
		return slice;
	}
}
