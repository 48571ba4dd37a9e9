package plugin.switchbook;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import reader.Engine;
import reader.Event;
import reader.Plugin;

public class PluginImpl implements Plugin
{

    private Engine engine;

    public void start(Engine e, DataInputStream dis)
    {
        engine = e;
    }

    public void stop(DataOutputStream dos)
    {
        engine = null;
    }

    public Event handleEvent(Event e)
    {
        // Only menu events addressed to this plugin open the list; returning null consumes them,
        // and other events pass on unchanged.
        if ( e.getType() == Event.MENU
             && e.getDestination() == this)
        {
            // One slot more than the book count, so list index n lines up with property MIDlet-n.
            String[] books = new String[engine.getBookCount()+1];
            try
            {
                books[0] = "aS_STRING_BACK";
                //first entry serves as an exit back to book engine
                for (int i=1; i<books.length; i++)
                {
                    //book names come from the MIDlet-<n> properties, cut at the first comma
                    books[i] = engine.getAppProperty("MIDlet-"+i);
                    int j = books[i].indexOf(',');
                    // j is -1 when there is no comma, which keeps the whole value.
                    if (j>0)
                        books[i]=books[i].substring( 0, j);
                }
            } catch (Exception ex)
            {
                System.out.println( "Exception in switchbook: "+ex.getMessage()+" "+ex.getClass());
            }
            SwitchList sl = new SwitchList(engine, books);
            engine.getDisplay().setCurrent(sl);
            return null;
        }
        else
            return e;
    }

    public boolean paint(Graphics g)
    {
        return false;
    }

    public String menuItem()
    {
        return "aS_STRING_SWITCH";
    }
}
