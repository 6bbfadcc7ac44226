// Stand-in for the Bukkit API's AsyncPlayerChatEvent: a player sends a chat message.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {

	public AsyncPlayerChatEvent(Player who) { super(who); }
}
