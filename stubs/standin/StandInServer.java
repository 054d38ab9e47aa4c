// Stand-in for a Paper server, not the real one: loads a plug-in from plugin.yml, delivers its events, runs its ticks.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, GlobalRegionScheduler, RegionScheduler {
	private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
	}

	private final File serverFolder;
	private final List<Handler> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private JavaPlugin plugin;
	private long currentTick;

	public StandInServer(File serverFolder) {
		this.serverFolder = serverFolder;
		Bukkit.setServer(this);
	}

	/** Reads plugin.yml from the class path, makes its main class and enables it with the data folder plugins/<name>/. */
	public JavaPlugin enablePlugin() throws IOException, ReflectiveOperationException {
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(serverFolder, "plugins/" + name), name);
		plugin.onEnable();
		return plugin;
	}

	/** Disables the plug-in at shutdown, dropping its handlers and tasks. */
	public void disablePlugin() {
		plugin.onDisable();
		handlers.clear();
		tasks.clear();
	}

	@Override
	public void registerEvents(Listener listener, Plugin owner) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1)
				handlers.add(new Handler(listener, method, annotation.priority(), annotation.ignoreCancelled()));
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	/** Hands the event to each handler of its type, lowest priority first. */
	@Override
	public void callEvent(Event event) {
		for (Handler handler : handlers) {
			if (!handler.method().getParameterTypes()[0].isInstance(event))
				continue;
			if (handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled())
				continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to "
						+ handler.method().getName(), e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Fires the event as the game would and hands it back to be looked at. */
	public <E extends Event> E fire(E event) {
		callEvent(event);
		return event;
	}

	@Override
	public ScheduledTask runAtFixedRate(Plugin owner, Consumer<ScheduledTask> body, long initialDelayTicks,
			long periodTicks) {
		Task task = new Task(body, currentTick + initialDelayTicks, periodTicks);
		tasks.add(task);
		return task;
	}

	@Override
	public ScheduledTask runAtFixedRate(Plugin owner, Location location, Consumer<ScheduledTask> body,
			long initialDelayTicks, long periodTicks) {
		return runAtFixedRate(owner, body, initialDelayTicks, periodTicks);
	}

	/** Advances the game tick by tick, running the tasks that fall due and dropping cancelled ones. */
	public void advanceTicks(long ticks) {
		for (long i = 0; i < ticks; i++) {
			currentTick++;
			for (Task task : List.copyOf(tasks)) {
				if (!task.cancelled && task.nextRun <= currentTick) {
					task.nextRun += task.period;
					task.body.accept(task);
				}
			}
			tasks.removeIf(task -> task.cancelled);
		}
	}

	/** How many scheduled tasks are still to run. */
	public int pendingTasks() {
		return tasks.size();
	}

	@Override
	public GlobalRegionScheduler getGlobalRegionScheduler() {
		return this;
	}

	@Override
	public RegionScheduler getRegionScheduler() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	private static final class Task implements ScheduledTask {
		private final Consumer<ScheduledTask> body;
		private final long period;
		private long nextRun;
		private boolean cancelled;

		private Task(Consumer<ScheduledTask> body, long nextRun, long period) {
			this.body = body;
			this.nextRun = nextRun;
			this.period = period;
		}

		@Override
		public CancelledState cancel() {
			if (cancelled)
				return CancelledState.CANCELLED_ALREADY;
			cancelled = true;
			return CancelledState.CANCELLED_BY_CALLER;
		}
	}
}
