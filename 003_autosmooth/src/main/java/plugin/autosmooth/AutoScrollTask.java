package plugin.autosmooth;

import java.util.TimerTask;

public class AutoScrollTask extends TimerTask {
	
	PluginImpl plugin;

	public AutoScrollTask(PluginImpl aPlugin) {
		this.plugin = aPlugin;
	}
	
	/**
	 * Delegates to the plugin, which scrolls one line.
	 */
	public void run() {
		this.plugin.tick();
	}

}
