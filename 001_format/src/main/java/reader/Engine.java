/*
 * MIDlet driving the reader: startApp copies the invocation state into the current fields and
 * shows an about screen. startReader then builds the platform canvas and renderer by class name,
 * opens the book, sizes the renderer, loads and starts plugins and shows the canvas. Per-book
 * state sits in a record store named by the book ID, whose record 1 holds the current page
 * followed by each plugin's data. pluginStart opens that store and pluginStop writes and closes
 * it, so the two calls must alternate.
 */
package reader;

import font.Font;
import font.FontFabric;
import font.FontRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class Engine extends MIDlet {
	private Display display;
	
	private Font font;
	private FontFabric fontFabric;
	private FontRenderer fontRenderer;
	private PageStore pageStore;
	private Pager pager;
	private ReaderCanvas canvas;
	private SliceCache sliceCache;
	
	private Stack plugins;
	private RecordStore recordStore;
	private int pluginCount;
	
	// these variables hold the state at midlet invocation
	public String xFontName;
	public String xTitle;
	public int xBookId;
	public int xLineSpacing;
	public int xTotalBooks;
	public int xTotalPages;

	// these variables hold the current state
	public String currentFontName;
	public String currentTitle;
	public int currentBookId;
	public int currentLineSpacing;
	public int currentTotalPages;
	
	public Engine() {
	}
	
	public Display getDisplay() {
		return display;
	}
	
	public ReaderCanvas getCanvas() {
		return canvas;
	}
	
	public Font getFont() {
		return font;
	}
	
	public SliceCache getSliceCache() {
		return sliceCache;
	}

	public Pager getPager() {
		return pager;
	}
	
	public PageStore getPageStore() {
		return pageStore;
	}
	
	public int getLineSpacing() {
		return currentLineSpacing;
	}
	
	public String getTitle() {
		return currentTitle;
	}
	
	public int getPluginCount() {
		return pluginCount;
	}
	
	public int getBookCount() {
		return xTotalBooks;
	}

	public Stack plugins() {
		return plugins;
	}
	
	public void pushPlugin(Plugin p) {
		plugins.push(p);
	}
	
	public Plugin popPlugin(Plugin p) {
		return (Plugin)plugins.pop();
	}
	

	
	public void pluginLoad() throws Exception {
		pluginCount = Integer.parseInt(getAppProperty("Plugin-Count"));
		plugins = new Stack();
		Plugin p;
		String pluginName;
		// Pushes Plugin-1 up to Plugin-(count-1) first; with Plugin-Count 3 the stack ends as
		// Plugin-1, Plugin-2, Plugin-0, so Plugin-0 is on top and the canvas offers it events
		// first.
		for (int i = 1; i < pluginCount; i++) {
			pluginName = getAppProperty("Plugin-"+i);
			p = (Plugin)Class.forName("plugin."+pluginName+".PluginImpl").newInstance();
			plugins.push(p);
		}
		
		// Plugin-0 goes on top of the stack
		p = (Plugin)Class.forName("plugin."+getAppProperty("Plugin-0")+".PluginImpl").newInstance();
		plugins.push(p);
	}
	
	public void pluginStart(Engine engine) throws Exception {
		// Created on first use; its name is the decimal book ID, so each book keeps its own saved
		// page and plugin state.
		recordStore = RecordStore.openRecordStore(Integer.toString(currentBookId), true);
				
		byte[] buffer;
		ByteArrayInputStream imstream;
		DataInputStream dis = null;
		// Record 1 starts with the page as an int and the rest of the stream is left for the
		// plugins; with no saved record the plugins get a null stream.
		if (recordStore.getNumRecords() > 0) {
			buffer = recordStore.getRecord(1);
			imstream = new ByteArrayInputStream(buffer);
			dis = new DataInputStream(imstream);
			sliceCache.setCurrentPage(dis.readInt());
		} else {
			sliceCache.setCurrentPage(0);
		}
		
		// Indexes 0 to pluginCount-1 are the loaded plugins, since later pushes land above them,
		// and they read in the same order pluginStop writes.
		for (int i = 0; i < pluginCount; i++) {
			((Plugin)plugins.elementAt(i)).start(engine, dis);
		}
	}
	
	public void pluginStop(Engine e) throws Exception {
		ByteArrayOutputStream imstream = new ByteArrayOutputStream();
		DataOutputStream ostream = new DataOutputStream(imstream);
		
		ostream.writeInt(sliceCache.getCurrentPage());
		
		for (int i = 0; i < pluginCount; i++) {
			((Plugin)plugins.elementAt(i)).stop(ostream);
		}
		ostream.flush();
		byte[] buffer = imstream.toByteArray();
		// In an empty store addRecord creates the first record, which is record 1, the one the
		// next pluginStart reads.
		if (recordStore.getNumRecords() > 0) {
			recordStore.setRecord(1, buffer, 0, buffer.length);
			recordStore.closeRecordStore();
		} else {
			recordStore.addRecord(buffer, 0, buffer.length);
			recordStore.closeRecordStore();
		}
	}
	
	public void exit() {
		destroyApp(true);
	}
		
	public void startReader() {
		try {
			canvas = (ReaderCanvas)Class.forName("platform.siemens.PlatformCanvas").newInstance();	
			fontRenderer = (FontRenderer)Class.forName("platform.siemens.Renderer").newInstance();
			
			pageStore = new PageStore();
			sliceCache = new SliceCache();		
			fontFabric = new FontFabric();
			// Pager copies the canvas, slice cache and page store through the getters, so it must
			// be built after them.
			pager = new Pager(this);
			
			pageStore.openBook(Integer.toString(currentBookId));
			font = fontFabric.loadFont(currentFontName);
			// setFont runs before setSize because the renderer's line-aligned height depends on
			// the font height.
			fontRenderer.setFont(font);
			fontRenderer.setSize(canvas.getWidth(), canvas.getHeight());
			fontRenderer.setLineSpacing(currentLineSpacing);
			sliceCache.setPageStore(pageStore);
			sliceCache.setFontRenderer(fontRenderer);
			
			// Plugins start only after the slice cache has its page store and renderer, because
			// pluginStart sets its current page.
			pluginLoad();
			pluginStart(this);
			
			sliceCache.start();

			canvas.setEngine(this);
			canvas.setPlugins(plugins);
			display.setCurrent(canvas);
			canvas.repaint();
		} catch (Exception e) {
			System.out.println("Exception in startReader(): " + e.getMessage() + " " + e.getClass());
			display.setCurrent(null);
			notifyDestroyed();
		}
	}
	
	public void setContext(int bookId) {
		try {
			// State is saved before currentBookId changes, so pluginStop writes into the old
			// book's store.
			sliceCache.pause();
			pluginStop(this);
			
			currentBookId = bookId;
			currentTotalPages = Integer.parseInt(getAppProperty("Total-Pages-"+currentBookId));
			currentLineSpacing = Integer.parseInt(getAppProperty("Line-Spacing-"+currentBookId));
			currentTitle = getAppProperty("MIDlet-"+currentBookId);
			// Only the part before the first comma is kept, so "Tales,/icon.png,Main" gives
			// "Tales"; a comma at index 0 leaves the value whole.
			int comma = currentTitle.indexOf(',');
			if (comma > 0)
				currentTitle = currentTitle.substring(0, comma);
			
			pageStore.openBook(Integer.toString(currentBookId));
			pager.resetOffset();

			String newFontName = getAppProperty("Font-Name-"+bookId);
			// The font is reloaded only when the book names a different one; the renderer is
			// reconfigured either way because the line spacing can differ.
			if (!currentFontName.equals(newFontName)) {
				currentFontName = newFontName;
				font = fontFabric.loadFont(currentFontName);
			}
			fontRenderer.setFont(font);
			fontRenderer.setSize(canvas.getWidth(), canvas.getHeight());
			fontRenderer.setLineSpacing(currentLineSpacing);

			pluginStart(this);
			
			display.setCurrent(canvas);
			canvas.repaint();
		} catch (Exception e) {
			System.out.println("Exception in setContext(): " + e.getMessage() + " " + e.getClass());
			notifyDestroyed();
		}
	}
	
	protected void pauseApp() {
		try {
			pluginStop(this);
		} catch (Exception e) {
			System.out.println("Exception in pauseApp(): " + e.getMessage() + " " + e.getClass());
		}
	}
	
	protected void startApp() {
		currentFontName = xFontName;
		currentTitle = xTitle;
		currentTotalPages = xTotalPages;
		currentLineSpacing = xLineSpacing;
		currentBookId = xBookId;
		
		display = Display.getDisplay(this);
		display.setCurrent(new AboutCanvas());
		startReader();
	}

	protected void destroyApp(boolean unconditional) {
		try {
			pluginStop(this);
		} catch (Exception e) {
			System.out.println("Exception in destroyApp(): " + e.getMessage() + " " + e.getClass());
		}
		notifyDestroyed();
	}
}
