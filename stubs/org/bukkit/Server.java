// Stand-in for the Paper API, not the real one.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.plugin.PluginManager;

public interface Server {
	GlobalRegionScheduler getGlobalRegionScheduler();

	RegionScheduler getRegionScheduler();

	/** What Bukkit.getPluginManager answers with. */
	PluginManager getPluginManager();
}
