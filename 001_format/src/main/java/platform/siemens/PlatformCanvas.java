package platform.siemens;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import reader.ReaderCanvas;
import reader.Slice;

/**
 * Draws slices through an off-screen ExtendedImage that is as wide as the slices.
 */
public class PlatformCanvas extends ReaderCanvas {
	// Canvas buffer
	private ExtendedImage buffer;
	private int height;
	// real device can have a width that's not byte-aligned
	private int width;
	
	public PlatformCanvas() {
		// Rounded up to whole bytes to match the renderer's slice width: 101 becomes 104.
		this.width = (getWidth() + 7) / 8 * 8;
		this.height = getHeight();
		this.buffer = new ExtendedImage(Image.createImage(this.width, this.height));
	}
	
	/**
	 * Clearing first keeps pixels from the previous slice out. The Graphics argument is not used.
	 */
	public void displaySlice(Graphics g, Slice slice, int x, int y) {
		// first clear the buffer
		buffer.clear((byte)0);
		// put the image data in the buffer
		buffer.setPixels((byte[])slice.image, 0, 0, slice.width, slice.height);
		// display the buffer contents
		buffer.blitToScreen(x, y);	
	}
	
	public void displayBuffer(Graphics g, int x, int y) {
		buffer.blitToScreen(x, y);
	}
	
	/**
	 * Does not clear, so callers clear the buffer before assembling a screen.
	 */
	public void sliceToBuffer(Slice slice, int x, int y, int width, int height) {
		buffer.setPixels((byte[])slice.image, x, y, width, height);
	}
	
	public void clearBuffer() {
		buffer.clear((byte)0);
	}

	public void lightOff() {
		Light.setLightOff();
	}
	
	public void lightOn() {
		Light.setLightOn();
	}

}
