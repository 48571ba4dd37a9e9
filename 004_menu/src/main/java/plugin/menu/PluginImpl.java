package plugin.menu;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import reader.Engine;
import reader.Event;
import reader.Plugin;

/** <code>Plugin</code> implementation that shows this plugin
    menu when the menu key at the reader screen is pressed. */
public class PluginImpl implements Plugin {

    /** Key code that opens the plugin menu. */
    public static int aI_KEYCODE_MENU;

    /** Reader engine. */
    private Engine engine;

    public PluginImpl() {}

    /** Start the plugin. */
    public void start(Engine engine, DataInputStream storage) {
        this.engine = engine;
    }

    public void stop(DataOutputStream storage) {
        engine = null;
    }

    public Event handleEvent(Event event) {
        if (
            (event.getType() == Event.KEY_PRESSED)
            && (event.getKeyCode() == aI_KEYCODE_MENU)
        ) {
            PluginMenu menu = new PluginMenu(engine);
            engine.getDisplay().setCurrent(menu);
            // Returning null consumes the menu key so no later handler sees it; every other event
            // is passed on unchanged.
            return null;
        } else {
            return event;
        } /* if */
    }

    public boolean paint(Graphics g) {
        return false;
    }

    /**
     * Null keeps this plugin out of the menu it opens, because PluginMenu lists only plugins with
     * a non-null item.
     */
    public String menuItem() {
        return null;
    }
}
