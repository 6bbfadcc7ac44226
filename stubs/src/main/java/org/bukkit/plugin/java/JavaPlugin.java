// Stand-in for the Bukkit API's JavaPlugin: a plugin's main class, made and enabled by the server that loads it.
package org.bukkit.plugin.java;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public abstract class JavaPlugin {

	private final Server server = Bukkit.getServer();
	private Logger logger;

	public void onEnable() {}

	public Server getServer() { return server; }

	// Prints each message on the console after the plugin's name, as a server does.
	public Logger getLogger() {
		if (logger == null) {
			String prefix = "[" + getClass().getSimpleName() + "] ";
			logger = Logger.getAnonymousLogger();
			logger.setUseParentHandlers(false);
			logger.addHandler(new Handler() {
				public void publish(LogRecord record) { System.out.println(prefix + record.getMessage()); }
				public void flush() {}
				public void close() {}
			});
		}
		return logger;
	}
}
