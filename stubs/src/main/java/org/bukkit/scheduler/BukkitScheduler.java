// Stand-in for the Bukkit API's BukkitScheduler; the console server in stubs/ implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
	// Runs the task on the server's main thread at its next tick.
	void runTask(JavaPlugin plugin, Runnable task);

	// Runs the task after delay ticks, then every period ticks (20 ticks a second).
	void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period);
}
