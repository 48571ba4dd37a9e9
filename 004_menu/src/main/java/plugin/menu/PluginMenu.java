package plugin.menu;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import reader.Engine;
import reader.Event;
import reader.Plugin;

/** Plugin menu list. */
public class PluginMenu extends List implements CommandListener {

    /** Reader engine. */
    private Engine engine;

    /** List of plugins in the plugin menu. */
    private Plugin[] plugins;

    /** Number of plugins in the plugin menu. */
    private int pluginCount;

    /** Create a new plugin menu for the engine. */
    public PluginMenu(Engine engine) {
        super(
            "aS_STRING_TITLE",
            List.IMPLICIT,
            new String[] { "aS_STRING_BACK" },
            null
        );

        this.engine = engine;

        Vector vector = this.engine.plugins();

        // Sized for every engine plugin, but only the first pluginCount slots are filled, in list
        // order after "back".
        plugins = new Plugin[vector.size()];
        pluginCount = 0;

        for (int i = 0; i < vector.size(); i ++) {
            Plugin plugin = (Plugin)vector.elementAt(i);

            String item = plugin.menuItem();
            if (item != null) {
                append(item, null);
                plugins[ pluginCount ++] = plugin;
            } /* if */
        } /* for */

        // Appended last so its index is pluginCount + 1; e.g. 3 plugins, 2 with items, give back
        // 0, items 1 and 2, exit 3.
        append("aS_STRING_EXIT", null);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any index from 1 to pluginCount maps to plugins[index - 1].
        int item = getSelectedIndex();

        // item 0 is "back", the plugin items follow, "exit" is last
        if (item == 0)
            engine.getDisplay().setCurrent(engine.getCanvas());
        else if (item == pluginCount + 1)
            engine.exit();
        else
            engine.getCanvas().sendEvent(new Event(plugins[ item - 1 ]));
    }
}
