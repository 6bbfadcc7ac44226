// Stand-in for the Bukkit API's BukkitRunnable: a task that the server's scheduler runs.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
	}
}
