package plugin.autoscroll;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import reader.Engine;
import reader.Event;
import reader.Plugin;

/**
 * Implements autoscroll functionality.
 *
 */
public class PluginImpl implements Plugin {
    private Engine engine;			// reference to the engine
    private Timer timer;			// the timer used to fire auto-scrolls
    private boolean running = false;	// flag whether we're running or not
    private int mode = DRAW_NONE;	// the current drawmode
    private int interval = 3000;	// interval between scrolls
    private int scrollStep;			// distance scrolled per step
    public static int aI_KEYCODE_UP1;
    public static int aI_KEYCODE_DOWN1;
    public static int aI_KEYCODE_DECREASE_INTERVAL;
    public static int aI_KEYCODE_INCREASE_INTERVAL;
	private static final int DRAW_NONE 		= 1;// draw nothing
	private static final int DRAW_INCREASED	= 2;	// draw increased interval progress bar
	private static final int DRAW_DECREASED	= 3;	// draw decreased interval progress bar

	/**
	 * starts the plugin and restores state
	 */
	public void start(Engine engine, DataInputStream in) throws Exception {
		// store value of engine
		this.engine = engine;
	
		// performe state restoration
		if (in != null) interval = in.readInt();

		// A zero line height plus spacing would divide by zero below; e.g. 12 + 2 = 14, so a
		// 100-pixel canvas scrolls 100 / 14 * 14 = 98 pixels.
		int interlineSpacing = (engine.getFont().height() + engine.getLineSpacing());
		// scroll by the number of whole lines that fit on the screen
		scrollStep = engine.getCanvas().getHeight() / interlineSpacing * interlineSpacing;
	}
	
	 /**
	  * Performes the following actions:
	  * o	Releases the engine
	  * o	Store plugin state
	  */
	public void stop(DataOutputStream out) throws Exception {
		// stop scrolling, whose ticks use the engine
		stopTimer();
		// dispose of the engine
		engine = null;
		
		// save state if required
		if (out != null) out.writeInt(interval);
	}
	
	/**
	 * If scrolling is already running and the event is not one of the
	 * scroll keys, we terminate scrolling, remove ourself from the
	 * plugins-stack and consume the event.
	 */
	public Event handleEvent(Event event) {
		// first check if we're curently scrolling.
		// This defines if we can accept menu events or not
		if (running == false && event.getType() == Event.MENU && event.getDestination() == this) {
			// set ourselfs as being the plugin to be scrolled
			running = true;
			
			// push ourself on top of the plugin-stack
			engine.pushPlugin(this);
			
			// start the timer
			startTimer();
			
			// tell the canvas to show itself
			engine.getDisplay().setCurrent(engine.getCanvas());
			
			// the event was handled succesfully
			return null;
		} else if (running == true) {
			// Matched on key code first; any other key ends scrolling below.
			if (event.getKeyCode() == aI_KEYCODE_UP1) {
				if (event.getType() == Event.KEY_PRESSED) {
					// scroll one step back
					engine.getPager().scroll(scrollStep);
					
					engine.getCanvas().repaint();
					
					// re-schedule timertask
					startTimer();
				}
				
				// the event was handled succesfully
				return null;
			} else if (event.getKeyCode() == aI_KEYCODE_DOWN1) {
				// Only presses scroll; releases and repeats of this key are still consumed.
				if (event.getType() == Event.KEY_PRESSED) {
					// scroll one step forward
					engine.getPager().scroll(scrollStep * -1);
					// repaint
					engine.getCanvas().repaint();
					
					// re-schedule timertask
					startTimer();
				}
				
				// the event was handled succesfully
				return null;
			} else if (event.getKeyCode() == aI_KEYCODE_DECREASE_INTERVAL) {
				// decrease the time between sroll steps and reschedule the
				// timer, leaving 2 seconds as an absolute minimum, also
				// redraw the scroll-bar and change it's mode
				switch (event.getType()) {
					// Every press or repeat moves the interval by 100 ms, and scrolling pauses
					// until the key is released.
					case Event.KEY_PRESSED:
					case Event.KEY_REPEATED:
						// check lower limit
						if (interval > 2000) {
							// decrease the interval
							interval -= 100;
						}
						
						// set the new drawmode
						mode = DRAW_DECREASED;
						
						// repaint
						engine.getCanvas().repaint();
						
						// stop the timer
						stopTimer();
						
						break;
						
					// Release restarts scrolling with the adjusted interval and hides the bar.
					case Event.KEY_RELEASED:
						// reset draw-mode
						mode = DRAW_NONE;
						
						// repaint
						engine.getCanvas().repaint();
						
						// re-schedule timertask
						startTimer();
						
						break;
						
					default:
				}
				
				// the event was handled succesfully
				return null;
			} else if (event.getKeyCode() == aI_KEYCODE_INCREASE_INTERVAL) {
				// increase the time between sroll steps and reschedule the
				// timer, leaving 10 seconds as an absolute maximum, also
				// redraw the scroll-bar and change it's mode
				switch (event.getType()) {
					case Event.KEY_PRESSED:
					case Event.KEY_REPEATED:
						// check upper limit
						if (interval < 10000) {
							// increase the interval
							interval += 100;
						}
						
						// set the new drawmode
						mode = DRAW_INCREASED;
						
						// repaint
						engine.getCanvas().repaint();
						
						// stop the timer
						stopTimer();
						
						break;
						
					case Event.KEY_RELEASED:
						// reset draw-mode
						mode = DRAW_NONE;
						
						// repaint
						engine.getCanvas().repaint();
						
						// re-schedule timertask
						startTimer();
						
						break;
						
					default:
				}
				return null;
			}
			
			// Only a press stops scrolling: the release of the key that chose it from the menu
			// reaches the canvas too.
			if (event.getType() != Event.KEY_PRESSED) return null;

			// not a setting or movement change so we must want to stop scrolling...
			// terminate scrolling
			stopTimer();
			// Cleared so a later menu event to this plugin can start scrolling again.
			running = false;
			
			// remove ourself from the stack
			engine.popPlugin(this);
			
			// the event is consumed
			return null;
		}
									
		// Not running and not a start event, so the event passes on unchanged.
		return event;
	}
	
	/**
	 * returns the menu-string for this plugin
	 */
	public String menuItem() {
		// return string constant
		return "aS_STRING_AUTOSCROLL";
	}
	
	/**
	 * Draws the scroll bar if required<br>
	 * <br>
	 * Every 200 ms of increase or decrease will fill/empty the next litle box.
	 * The bar will be 40 positions long, so it will go from 2000ms to 10000ms.
	 */
	public boolean paint(Graphics g) {
		// branch for the draw-mode's
		switch(mode) {
			// Returns true only when the bar was drawn.
			case DRAW_NONE:				// no drawing
				break;
			
			case DRAW_INCREASED:		// increased draw-time, fall through to code
			case DRAW_DECREASED:		// decreased draw-time
				drawProgress(g);
				
				return true;
		
			default:
				
		}
		
		return false;
	}
	
	/**
	 * Called by the timertask: scrolls to the next block of lines.
	 */
	public void tick() {
		// scroll to the next block of lines
		engine.getPager().scroll(scrollStep * -1);
		// repaint
		engine.getCanvas().repaint();
	}
	
	/**
	 * draws the scroll-bar
	 */
	private boolean drawProgress(Graphics g) {
		// calculate all small rectangles inside the scroll-bar.
		int width = engine.getCanvas().getWidth();
		int height = engine.getCanvas().getHeight();
		int w = width - 20;		// leaves a 10 pixel margin on both sides
		// Integer division, so 40 boxes may not fill the whole of w.
		int Dx = w / 40;		// width of a smal rectangle
		// Filled width grows one box per 200 ms above 2000; e.g. width 240 gives w 220, Dx 5, and
		// 3000 ms fills 5 * 5 = 25 pixels.
		int dx = ((interval - 2000) /200)*Dx;	// offset
		// Caluculate the text
		int seconds = interval / 1000;
		// A remainder of "500" from 3500 becomes ".50", giving "3.50"; a zero remainder gets
		// ".00".
		String fraction = Integer.toString(interval % 1000);
		if (fraction.equals("0")) {
			fraction = ".00";
		} else {
			fraction = "." + fraction.substring(0, 2);
		}
		
		g.setColor(255, 255, 255);
		// Clears a 24-pixel strip at the bottom for the bar and the text.
		g.fillRect(0, height - 24, width, 24);
		
		g.setColor(0, 0, 0);
		
		// draw outer rectangle and then inner (black border)
		g.fillRect(10, height - 6, w, 4);
		g.setColor(255, 255, 255);
		// Inset by one pixel on each side, leaving a black border.
		g.fillRect(10+1, height - 6+1, w-2, 2);
		
		// draw filled part
		g.setColor(0, 0, 0);
		g.fillRect(10, height - 6, dx, 4);
		
		// change font
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		// draw the text
		g.drawString(seconds + fraction, width / 2, height - 8, Graphics.BOTTOM | Graphics.HCENTER);
		
		return true;
		
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so every restart builds a fresh one.
	 */
	private void startTimer() {
		if (timer != null) timer.cancel();
		timer = new Timer();
		// The task repeats every interval; a changed interval restarts the timer. A task that
		// rescheduled itself from tick would be lost by MicroEmulator's timer.
		timer.schedule(new ScrollTask(this), interval, interval);
	}
	
	/**
	 * Nulling lets startTimer skip cancelling a timer that is already gone.
	 */
	private void stopTimer() {
		// terminate timer-tasks
		if (timer != null) timer.cancel();
		// make sure we are told that there is no timer now
		timer = null;
	}
	
}
