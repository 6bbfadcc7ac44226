// Stand-in for the Bukkit API's Location: where a player stands. The console server has no world, so it holds nothing.
package org.bukkit;

public class Location {
}
