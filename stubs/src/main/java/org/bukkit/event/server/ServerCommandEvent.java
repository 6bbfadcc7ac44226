// Stand-in for the Bukkit API's ServerCommandEvent: a command typed at the console, before the server runs it.
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class ServerCommandEvent extends Event {

	private final String command;

	public ServerCommandEvent(String command) { this.command = command; }

	public String getCommand() { return command; }
}
