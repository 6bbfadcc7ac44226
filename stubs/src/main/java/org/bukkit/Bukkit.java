// Stand-in for the Bukkit API's Bukkit class: the server that runs the plugin, and the inventories it makes.
package org.bukkit;

import org.bukkit.inventory.Inventory;

public final class Bukkit {

	private static Server server;

	public static Server getServer() { return server; }
	public static void setServer(Server newServer) { server = newServer; }

	// The holder is always null here: a menu that belongs to no block or entity.
	public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
