// Stand-in for the Bukkit API's Player; the console server in stubs/ implements it.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;

public interface Player {
	String getName();
	boolean hasPermission(String permission);
	void sendMessage(String message);
	void sendTitle(String title, String subtitle);
	void playSound(Location location, Sound sound, float volume, float pitch);
	Location getLocation();
	GameMode getGameMode();
	void setGameMode(GameMode mode);
	void openInventory(Inventory inventory);
	void closeInventory();
	void kickPlayer(String message);
}
