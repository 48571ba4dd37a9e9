/*
 * Scrolls and paints the book as a vertical run of slices: offset is the pixel position of the
 * current slice's top relative to the screen top, and paint stacks the following slices below it
 * until the screen is filled.
 */
package reader;

import javax.microedition.lcdui.Graphics;

public class Pager {
	private Engine engine;
	private ReaderCanvas canvas;
	private SliceCache sliceCache;
	private PageStore pageStore;
	// in pixels
	private int offset;
	private int canvasHeight;
	
	public Pager(Engine engine) {
		this.engine = engine;
		this.canvas = engine.getCanvas();
		this.sliceCache = engine.getSliceCache();
		this.pageStore = engine.getPageStore();
		this.offset = 0;
		this.canvasHeight = engine.getCanvas().getHeight();
	}
	
	public void scroll(int offsetDelta) {
		Slice sl = sliceCache.getCurrentSlice();
		if (offsetDelta < 0) {
			if (sliceCache.getCurrentPage() + 1 >= pageStore.getPageCount()) {
					offset = 0;
					return;
			}
			
			// move forward through the slices, 
			// adjusting offset to the next slice
			if (offsetDelta + offset + sl.height <= 0) {
				// Once the current slice has scrolled fully off the top, the leftover carries over
				// to the next one, so offset -50, delta -40 and height 80 give -10.
				offset = offset + offsetDelta + sl.height;
				sliceCache.getNextSlice();
				if (sliceCache.getCurrentPage()+1 >= pageStore.getPageCount())
					offset = 0;
			} else {
				offset = offset + offsetDelta;
			}
			
		} else if (offsetDelta > 0) {
			// On the first page, scrolling past the top clamps the offset to zero.
			if (offsetDelta + offset > 0 && sliceCache.getCurrentPage() == 0) {
				offset = 0;
				return;
			}
			if (offsetDelta + offset > 0) {
				sl = sliceCache.getPreviousSlice();
				// Moving back: offset -10, delta 20, previous slice's height 80 gives 10 - 80 = -70 on
				// the previous slice.
				offset = offset + offsetDelta - sl.height;
			} else {
				offset += offsetDelta;
			}
		}
	} 	
	
	public void paint(Graphics g) {
		int slicesDrawn = 0;
		
		int bufferOffset = offset;
		engine.getCanvas().clearBuffer();
		Slice sl = sliceCache.getCurrentSlice();

		canvas.sliceToBuffer(sl, 0, bufferOffset, sl.width, sl.height);
		bufferOffset += sl.height;
		
		while (bufferOffset <= canvasHeight) {
			sl = sliceCache.getNextSlice();
			if (sl == null) {
				break;
			}
			canvas.sliceToBuffer(sl, 0, bufferOffset, sl.width, sl.height);
			bufferOffset += sl.height;
			slicesDrawn++;
		}
		
		// Steps the cache back by as many slices as were drawn ahead, so painting leaves the
		// current slice unchanged.
		while (slicesDrawn > 0) {
			sliceCache.getPreviousSlice();
			slicesDrawn--;
		}
		
		engine.getCanvas().displayBuffer(g, 0, 0);
	}
	
	public void resetOffset() {
		this.offset = 0;
	}
}
