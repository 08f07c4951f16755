package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

// Stands in for the Bukkit API: runs a task once, after the given ticks of 50 ms, beside the commands.
public class BukkitScheduler {
	public static final ScheduledExecutorService tasks = Executors.newSingleThreadScheduledExecutor();

	public void runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
		tasks.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
	}
}
