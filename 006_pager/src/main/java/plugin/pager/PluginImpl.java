package plugin.pager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import reader.Engine;
import reader.Event;
import reader.Plugin;

/**
 * Pages the text back and forward by a screen of whole lines. It keeps no state.
 */
public class PluginImpl implements Plugin {
    public static int aI_KEYCODE_UP1;
    public static int aI_KEYCODE_DOWN1;
    private Engine engine;			// reference to the engine
    private int scrollStep;			// distance scrolled per page

	public void start(Engine engine, DataInputStream in) throws Exception {
		this.engine = engine;
		int interlineSpacing = (engine.getFont().height() + engine.getLineSpacing());
		// scroll by the number of whole lines that fit on the screen
		scrollStep = engine.getCanvas().getHeight() / interlineSpacing * interlineSpacing;
	}

	public void stop(DataOutputStream out) throws Exception {
		engine = null;
	}

	/**
	 * Consumes presses of its two keys; every other event passes on unchanged.
	 */
	public Event handleEvent(Event event) {
		if (event.getType() == Event.KEY_PRESSED && event.getKeyCode() == aI_KEYCODE_UP1) {
			// a positive delta moves back
			engine.getPager().scroll(scrollStep);
		} else if (event.getType() == Event.KEY_PRESSED && event.getKeyCode() == aI_KEYCODE_DOWN1) {
			engine.getPager().scroll(scrollStep * -1);
		} else {
			return event;
		}
		engine.getCanvas().repaint();
		return null;
	}

	public boolean paint(Graphics g) {
		return false;
	}

	public String menuItem() {
		return null;
	}
}
