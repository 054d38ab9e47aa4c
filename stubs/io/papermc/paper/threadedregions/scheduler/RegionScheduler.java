// Stand-in for the Paper API, not the real one.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public interface RegionScheduler {
	ScheduledTask runAtFixedRate(Plugin plugin, Location location, Consumer<ScheduledTask> task,
			long initialDelayTicks, long periodTicks);
}
