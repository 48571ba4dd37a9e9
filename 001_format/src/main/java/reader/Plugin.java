/*
 * Reader plugin hooks: state restore and save, painting that can suppress the pager, and events
 * stopped by returning null.
 */
package reader;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public interface Plugin {	
	public void start(Engine e, final DataInputStream istream) throws Exception;
	public void stop(final DataOutputStream ostream) throws Exception;
	public boolean paint(Graphics g);
	public Event handleEvent(final Event e);
	public String menuItem();
}
