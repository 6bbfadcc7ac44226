// Stand-in for a player on the Minecraft server: keeps their game mode, open inventory and operator status,
// and prints on the console each thing the plugin does to them.
package standin;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

class ConsolePlayer implements Player {

	private final ConsoleServer server;
	private final String name;
	private final Location location = new Location();
	private GameMode gameMode = GameMode.SURVIVAL;
	Inventory open; // The inventory the player has open, or null.
	boolean op;

	ConsolePlayer(ConsoleServer server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() { return name; }

	// A permission that no plugin declares is given to operators, as on a server.
	public boolean hasPermission(String permission) { return op; }

	public void sendMessage(String message) { show("message: " + message); }
	public void sendTitle(String title, String subtitle) { show("title: " + title + " / " + subtitle); }
	public void playSound(Location where, Sound sound, float volume, float pitch) { show("sound: " + sound); }
	public Location getLocation() { return location; }
	public GameMode getGameMode() { return gameMode; }

	public void setGameMode(GameMode mode) {
		gameMode = mode;
		show("game mode: " + mode);
	}

	// As on a server, an inventory is opened only on the main thread.
	public void openInventory(Inventory inventory) {
		if (Thread.currentThread() != server.mainThread) {
			throw new IllegalStateException("An inventory may only be opened on the server's main thread");
		}
		open = inventory;
		show("opens inventory: " + inventory.getTitle());
	}

	/**
	 * Sends no InventoryCloseEvent, unlike a server, which sends one when a menu closes.
	 */
	public void closeInventory() {
		if (open != null) {
			show("closes inventory: " + open.getTitle());
			open = null;
		}
	}

	// The player leaves the server, which tells the plugins.
	public void kickPlayer(String message) {
		show("kicked: " + message);
		server.quit(this);
	}

	private void show(String line) { server.print("[" + name + "] " + line); }
}
