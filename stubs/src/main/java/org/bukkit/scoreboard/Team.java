// Stand-in for the Bukkit API's Team, a scoreboard team. SmartLogin only names the type.
package org.bukkit.scoreboard;

public interface Team {
}
