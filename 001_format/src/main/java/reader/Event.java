/*
 * Carries either a key event, made of a type and a key code, or a menu event with type MENU and a
 * destination object. The fields are protected so same-package code can reuse one instance.
 */
package reader;

public class Event {
	public static final int KEY_PRESSED = 1;
	public static final int KEY_RELEASED = 2;
	public static final int KEY_REPEATED = 3;
	public static final int MENU = 4;
		
	protected int keyCode;
	protected int type;
	protected Object destination;
	
	public Event(int type, int keyCode) {
		this.type = type;
		this.keyCode = keyCode;
	}
	
	public Event(Object destination) {
		this.type = MENU;
		this.destination = destination;
	}
	
	public int getType() { return type; }
	public int getKeyCode() { return keyCode; }
	public Object getDestination() { return destination; }
	

	public String toString() {
		return "type "+type+" key code "+keyCode+" destination "+destination;
	}
}
