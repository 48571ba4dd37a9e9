package reader;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ReaderCanvas extends Canvas {
	private Engine engine;
	private Stack plugins;
	private int pluginCount;
	/**
	 * One instance, overwritten on every key, so plugins must not keep it beyond handleEvent.
	 */
	static Event sharedEvent;
	

	public ReaderCanvas() {
		// a single, shared event object. 
		// we use it to avoid needing to create a new object inside keyPressed, et al.
		sharedEvent = new Event(0, 0);
	}
	
	public void setEngine(Engine engine) {
		this.engine = engine;
		pluginCount = engine.getPluginCount();
	}
	
	public void setPlugins(Stack plugins) {
		this.plugins = plugins;
	}
	
	protected void keyPressed(int keycode) {
		sharedEvent.type = Event.KEY_PRESSED;
		sharedEvent.keyCode = keycode;
		sendEvent(sharedEvent);
	}
		
	protected void keyReleased(int keycode) {
		sharedEvent.type = Event.KEY_RELEASED;
		sharedEvent.keyCode = keycode;
		sendEvent(sharedEvent);
	}
	
	protected void keyRepeated(int keycode) {
		sharedEvent.type = Event.KEY_REPEATED;
		sharedEvent.keyCode = keycode;
		sendEvent(sharedEvent);
	}
	
	public void paint(Graphics g) {
		// does any active Plugin indicate that we should 
		// not call the paint() method of the Pager?
		boolean done = false;
		// Only plugins pushed above the loaded ones are asked. The first that returns true
		// suppresses the pager.
		for (int i = plugins.size() - 1; i > pluginCount - 1; i--) {
			done = ((Plugin)plugins.elementAt(i)).paint(g);
			if (done) break;
		}
		
		if (!done)
			engine.getPager().paint(g);
	}
	
	// blit to buffer
	public abstract void sliceToBuffer(Slice sl, int x, int y, int width, int height);
	// blit to screen
	public abstract void displayBuffer(Graphics g, int x, int y);
	// clear the buffer
	public abstract void clearBuffer();
	// display the slice
	public abstract void displaySlice(Graphics g, Slice slice, int x, int y);
	public void displaySlice(Graphics g, Slice slice) {
		displaySlice(g, slice, 0, 0);
	}
	
	public abstract void lightOn();
	public abstract void lightOff();
	
	public void sendEvent(Event e) {
		// run each event through the plugin stack.
		// first plugin that returns null stops processing of this event.

		for (int i = plugins.size() - 1; i >= 0; i--) {
			e = ((Plugin)plugins.elementAt(i)).handleEvent(e);
			if (e == null)
				break;
		}
	}
}
