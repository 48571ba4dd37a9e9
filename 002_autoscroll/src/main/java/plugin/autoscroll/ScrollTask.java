package plugin.autoscroll;

import java.util.TimerTask;

/**
 * Implementation for the timerTask.
 *
 */
public class ScrollTask extends TimerTask {
	// reference to out parent
	PluginImpl owner;

	/**
	 * constructor takes an owner as argument.
	 */
	public ScrollTask(PluginImpl owner) {
		this.owner = owner;
	}

	/**
	 * Overriding implementation, tells parent to scroll
	 * some.
	 */
	public void run() {
		// Runs on the timer's background thread, not the event thread.
		owner.tick();
	}
	
}
