// Stands in for the server's API (Bukkit): its scheduler, on a thread of its own, 50 ms a tick.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static final ScheduledExecutorService ticks = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "Server thread");
		thread.setDaemon(true);
		return thread;
	});
	private static final Map<Integer, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();
	private static final AtomicInteger lastId = new AtomicInteger();

	private static final BukkitScheduler scheduler = new BukkitScheduler() {
		// The plugin argument is ignored in this stub, unlike Bukkit, which refuses a null or
		// disabled plugin.
		public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
			int id = lastId.incrementAndGet();
			tasks.put(id, ticks.scheduleAtFixedRate(() -> {
				try {
					task.run();
				} catch (Throwable e) {
					System.err.println("Task #" + id + " generated an exception");
					e.printStackTrace();
				}
			}, delay * 50, period * 50, TimeUnit.MILLISECONDS));
			return id;
		}

		public void cancelTask(int taskId) {
			ScheduledFuture<?> task = tasks.remove(taskId);
			if (task != null)
				task.cancel(false);
		}
	};

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}
}
