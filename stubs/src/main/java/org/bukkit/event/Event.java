// Stand-in for the Bukkit API's Event. A listener that cancels an event stops what it stands for.
package org.bukkit.event;

public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { cancelled = cancel; }
}
