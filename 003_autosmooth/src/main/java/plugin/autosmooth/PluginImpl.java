package plugin.autosmooth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import reader.Engine;
import reader.Event;
import reader.Plugin;

/**
 * Automatic scrolling plugin: scrolls the text by one line per timer
 * interval, the interval can be adjusted while the plugin is active.
 */
public class PluginImpl implements Plugin {
	
	public static int aI_KEYCODE_UP1;
	public static int aI_KEYCODE_DOWN1;
	public static int aI_KEYCODE_DECREASE_INTERVAL;
	public static int aI_KEYCODE_INCREASE_INTERVAL;
	public static int aI_KEYCODE_LUP1;
	public static int aI_KEYCODE_LDOWN1;


	/**
	 * Engine reference
	 */
	private Engine engine;

	/**
	 * Timer
	 */
	private Timer timer;
	
	/**
	 * Active yes/no? 
	 */
	private boolean active = false;

	/**
	 * Indicator mode. 1 = off, 2 = slow down, 3 = speed up
	 */
	private int mode = 1;

	/**
	 * Timer interval in ms
	 */
	private int interval = 1000;
	
	/**
	 * Line height, needed to repaint correctly and not cur off
	 * lines.
	 */
	private int lineHeight;
	
	/**
	 * Palge height for page scroll mode
	 */
	private int pageHeight;
	
	public void start(Engine anEngine, DataInputStream savedState)
			throws Exception {
		
		this.engine = anEngine;
		
		if (null != savedState) {
			// Reads the value written by stop, in the same order.
			this.interval = savedState.readInt();
		}		
		
		this.lineHeight = this.engine.getFont().height() + this.engine.getLineSpacing();
		
		// Canvas height rounded down to whole lines, so a page scroll never leaves a line cut off;
		// e.g. height 320 with lineHeight 14 gives 22 * 14 = 308.
		this.pageHeight = (this.engine.getCanvas().getHeight() / this.lineHeight) * this.lineHeight;
		
	}

	/**
	 * @see Plugin#stop(DataOutputStream)
	 */
	public void stop(DataOutputStream savedState) throws Exception {
		
		// Ticks use the engine, so scrolling stops with it.
		stopTimer();
		this.engine = null;
		
		if (null != savedState) {
			savedState.writeInt(this.interval);
		}
		
	}

	/**
	 * @see Plugin#handleEvent(Event)
	 */
	public Event handleEvent(Event theEvent) {
		
		// Enable: menu item of this plugin activated
		if (!this.active && Event.MENU == theEvent.getType()
				&& this == theEvent.getDestination()) {
			
			this.active = true;
			this.engine.pushPlugin(this);
			
			startTimer();
			
			this.engine.getDisplay().setCurrent(this.engine.getCanvas());
			
			// Swallow event
			return null;
		}
		
		if (this.active) {
			
			if (theEvent.getKeyCode() == PluginImpl.aI_KEYCODE_UP1) {
				if (Event.KEY_PRESSED == theEvent.getType()) {
					this.engine.getPager().scroll(this.pageHeight);
					this.engine.getCanvas().repaint();
					// Restarting the timer gives a full interval after a manual scroll before the
					// next automatic line.
					startTimer();
				}
				return null;
			}
			
			if (theEvent.getKeyCode() == PluginImpl.aI_KEYCODE_DOWN1) {
				if (Event.KEY_PRESSED == theEvent.getType()) {
					this.engine.getPager().scroll(this.pageHeight * -1);
					this.engine.getCanvas().repaint();
					startTimer();
				}
				return null;
			}
			
			if (theEvent.getKeyCode() == PluginImpl.aI_KEYCODE_LDOWN1) {
				if (Event.KEY_PRESSED == theEvent.getType()) {
					this.engine.getPager().scroll(this.lineHeight * -1);
					this.engine.getCanvas().repaint();
					startTimer();
				}
				return null;
			}
			
			if (theEvent.getKeyCode() == PluginImpl.aI_KEYCODE_LUP1) {
				if (Event.KEY_PRESSED == theEvent.getType()) {
					this.engine.getPager().scroll(this.lineHeight);
					this.engine.getCanvas().repaint();
					startTimer();
				}
				return null;
			}
			
			// Scroll faster.
			if (theEvent.getKeyCode() == PluginImpl.aI_KEYCODE_DECREASE_INTERVAL) {
				
				switch (theEvent.getType()) {
				
					case Event.KEY_PRESSED:
					case Event.KEY_REPEATED: 
					{
						// Starting from 1000 in steps of 100, the interval stays within 500..10000
						// ms.
						if (this.interval > 500) {
							this.interval = this.interval - 100;	
						}							
						// While the key is down or repeating, auto scrolling pauses and the
						// indicator shows; release restarts the timer with the new interval.
						this.mode = 3;
						this.engine.getCanvas().repaint();
						stopTimer();
						break;
					}
						
					case Event.KEY_RELEASED: {
						this.mode = 1;
						this.engine.getCanvas().repaint();
						startTimer();
						break;
					}
				}
				
				return null;
			}
			
			// Scroll slower
			if (theEvent.getKeyCode() == PluginImpl.aI_KEYCODE_INCREASE_INTERVAL) {
				
				switch (theEvent.getType()) {
				
					case Event.KEY_PRESSED:
					case Event.KEY_REPEATED: 
					{
						if (this.interval < 10000) {
							this.interval = this.interval + 100;
						}
						
						this.mode = 2;
						this.engine.getCanvas().repaint();
						stopTimer();						
						break;
					}
					
					case Event.KEY_RELEASED: {
						this.mode = 1;
						this.engine.getCanvas().repaint();
						startTimer();
						break;
					}
				}
				
				return null;
			}
			
			// Only a press disables: the release of the key that chose it from the menu reaches
			// the canvas too.
			if (Event.KEY_PRESSED != theEvent.getType()) {
				return null;
			}

			// Disable.
			stopTimer();
			this.active = false;
			this.engine.popPlugin(this);
			return null;
			
		} else {
			// While inactive, events pass through unchanged.
			return theEvent;
		}
	}

	/**
	 * @see Plugin#menuItem()
	 */
	public String menuItem() {
		return "aS_STRING_AUTOSMOOTH";
	}
	
	/**
	 * @see Plugin#paint(Graphics)
	 */
	public boolean paint(Graphics aGraphics) {
		
		// Only modes 2 and 3 draw the indicator and return true.
		switch (this.mode) {
		
			case 1: {
				return false;
			}
			
			case 2:
			case 3: {
				drawIndicator(aGraphics);
				return true;
			}
				
			default: {
				return false;
			}
		}
		
	}
	
	/**
	 * Called by the timer task: scroll one line.
	 */
	public void tick() {
		this.engine.getPager().scroll(this.lineHeight * -1);
		this.engine.getCanvas().repaint();
	}

	/**
	 * Draw the slider indicator
	 * @param aGraphics
	 */
	private void drawIndicator(Graphics aGraphics) {
		
		int cW = this.engine.getCanvas().getWidth();
		int cH = this.engine.getCanvas().getHeight();
		int boxW = cW - 20;
		int stepSize = boxW / 40;
		// The 40 slider steps span 500 to 10000 ms; e.g. interval 1500 gives 4 steps.
		int progress = ((this.interval - 500) * 40 / 9500) * stepSize; 
		int ms = this.interval;
		int secs = ms/1000;
		// Intervals move in steps of 100, so the remainder is "0" or three digits; e.g. 1500 gives
		// "1.50".
		String mss = Integer.toString(ms%1000);
		String decMs;
		if (mss.equals("0")) {
			decMs = ".00";
		} else {
			decMs = "." + mss.substring(0, 2);
		}

		aGraphics.setColor(255, 255, 255);
		aGraphics.fillRect(0, cH - 24, cW, 24);	
		
		// slider
		aGraphics.setColor(0, 0, 0);
		aGraphics.fillRect(10, cH - 6, boxW, 4);	
		aGraphics.setColor(255, 255, 255);
		aGraphics.fillRect(11, cH -5, boxW - 2, 2);
		
		// indicator		
		aGraphics.setColor(0, 0, 0);
		aGraphics.fillRect(10, cH - 6, progress, 4);
		
		aGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		aGraphics.drawString(secs + decMs, cW / 2, cH - 8, Graphics.HCENTER|Graphics.BOTTOM);
	}
	
	private void startTimer() {
		if (this.timer != null) {
			// Cancel the old timer first so only one tick chain runs.
			this.timer.cancel();
		}
		this.timer = new Timer();
		// The task repeats every interval until the timer is cancelled. A task that rescheduled
		// itself from tick would be lost by MicroEmulator's timer.
		this.timer.schedule(new AutoScrollTask(this), this.interval, this.interval);
	}
	
	private void stopTimer() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = null;
	}
}
