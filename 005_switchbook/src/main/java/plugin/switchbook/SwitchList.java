/*
 * Shows book names as an implicit list that listens to its own commands; picking entry 0 returns
 * to the engine's canvas, and any other entry clears the display and hands its index to the
 * engine.
 */
package plugin.switchbook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import reader.Engine;

public class SwitchList extends List implements CommandListener
{
    private Engine engine;

    public SwitchList( Engine e, String[] books)
    {
        // IMPLICIT makes a selection fire commandAction directly.
        super( "aS_STRING_SEL_TITLE", List.IMPLICIT, books, null);
        engine=e;
        this.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
        if ( getSelectedIndex()==0 )
            // back
            engine.getDisplay().setCurrent(engine.getCanvas());
        else
        {
            //set context
            engine.getDisplay().setCurrent(null);
            // Index i matches the MIDlet-i property the name came from.
            engine.setContext(getSelectedIndex());
        }
    }

}
