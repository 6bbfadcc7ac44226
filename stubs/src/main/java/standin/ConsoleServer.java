// Stand-in for the Minecraft server, a host program that is not rebuilt here. It loads a plugin jar as a
// server does, enables it, runs its timer tasks and turns lines typed on standard input into player and
// console events on one thread like a server's main thread (chat is passed to plugins from a thread of its own,
// as a server does), and prints what the plugin does.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class ConsoleServer implements Server, BukkitScheduler {

	private static final List<String> PLAYER_ACTIONS = List.of("quit", "move", "chat", "click", "op", "look");
	private static final String END_OF_INPUT = new String("end of input"); // Told apart from typed lines by identity.

	private static class Timer {
		final Runnable task;
		final long period;
		long next;

		Timer(Runnable task, long next, long period) {
			this.task = task;
			this.next = next;
			this.period = period;
		}
	}

	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, ConsolePlayer> players = new LinkedHashMap<>();
	private final List<Timer> timers = new ArrayList<>();
	private final Queue<Runnable> nextTickTasks = new ConcurrentLinkedQueue<>();
	final Thread mainThread = Thread.currentThread(); // The thread that makes the server runs it.
	private long ticks;

	public ConsoleServer() { Bukkit.setServer(this); }

	// Makes the main class that the plugin.yml found by this loader names, and enables it.
	public void enable(ClassLoader loader) throws Exception {
		Properties description = new Properties(); // plugin.yml's "key: value" lines read as properties.
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description.load(in);
		}
		// Unlike a server, this calls no onLoad before onEnable, and a quoted main value in
		// plugin.yml keeps its quotes.
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return this; }
	public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

	// This server has no commands of its own: it shows the command being run for the player.
	public boolean dispatchCommand(Player sender, String commandLine) {
		// Always returns false and runs nothing, where a server runs a command it knows and
		// returns true.
		print("[" + sender.getName() + "] runs command: /" + commandLine);
		return false;
	}

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		timers.add(new Timer(task, ticks + Math.max(delay, 1), period));
	}

	public void runTask(JavaPlugin plugin, Runnable task) { nextTickTasks.add(task); }

	// One tick, a twentieth of a second: runs the tasks given for it and the timer tasks that are due.
	public void tick() {
		ticks++;
		for (Runnable task = nextTickTasks.poll(); task != null; task = nextTickTasks.poll()) {
			task.run();
		}
		for (Timer timer : new ArrayList<>(timers)) {
			if (timer.next <= ticks) {
				timer.next += timer.period;
				timer.task.run();
			}
		}
	}

	// Turns one typed line into what a player or the console does.
	public void handle(String line) {
		String typed = line.trim();
		String[] words = typed.split(" +", 3);
		String action = words.length > 1 ? words[0] : "";
		String name = words.length > 1 ? words[1] : "";
		ConsolePlayer player = players.get(name);
		if (players.containsKey(words[0]) && name.startsWith("/")) {
			player = players.get(words[0]);
			if (!call(new PlayerCommandPreprocessEvent(player, typed.substring(words[0].length()).trim()))) {
				player.sendMessage("Unknown command. Type \"/help\" for help.");
			}
		} else if (action.equals("join") && player == null) {
			player = new ConsolePlayer(this, name);
			players.put(name, player);
			print(name + " joined the game");
			call(new PlayerJoinEvent(player));
		} else if (action.equals("join")) {
			print(name + " is already online");
		} else if (!PLAYER_ACTIONS.contains(action)) {
			if (!call(new ServerCommandEvent(typed))) {
				print("Unknown command. Type \"help\" for help.");
			}
		} else if (player == null) {
			print(name + " is not online");
		} else if (action.equals("quit")) {
			quit(player);
		} else if (action.equals("move")) {
			print(name + (call(new PlayerMoveEvent(player)) ? "'s move was cancelled" : " moved"));
		} else if (action.equals("chat")) {
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player);
			if (!CompletableFuture.supplyAsync(() -> call(chat)).join()) {
				print("<" + name + "> " + (words.length > 2 ? words[2] : ""));
			}
		} else if (action.equals("op")) {
			player.op = true;
			print("Made " + name + " a server operator");
		} else if (player.open == null) {
			print(name + " has no inventory open");
		} else if (action.equals("click")) {
			call(new InventoryClickEvent(player, player.open, Integer.parseInt(words[2])));
		} else {
			look(player);
		}
	}

	void quit(ConsolePlayer player) {
		players.remove(player.getName());
		// The menu is dropped with no InventoryCloseEvent, unlike a server on quit.
		player.open = null;
		print(player.getName() + " left the game");
		call(new PlayerQuitEvent(player));
	}

	// Prints the title of the inventory the player has open, and the name and lore of each filled slot.
	private void look(ConsolePlayer player) {
		print(player.open.getTitle());
		for (int slot = 0; slot < player.open.getSize(); slot++) {
			ItemStack item = player.open.getItem(slot);
			if (item != null) {
				ItemMeta meta = item.getItemMeta();
				print("  " + slot + ": " + meta.getDisplayName());
				for (String lore : meta.getLore() == null ? List.<String>of() : meta.getLore()) {
					print("      " + lore);
				}
			}
		}
	}

	// Returns whether a listener cancelled the event.
	private boolean call(Event event) {
		pluginManager.callEvent(event);
		return event.isCancelled();
	}

	// Prints a line with colour codes left out and line breaks shown as " / ".
	void print(String text) { System.out.println(text.replaceAll("\u00a7.", "").replace("\n", " / ")); }

	// Usage: java -jar smartlogin-server.jar PLUGIN.jar, in the folder the server should work in.
	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer();
		server.enable(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, ConsoleServer.class.getClassLoader()));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				System.err.println(e);
			}
			lines.add(END_OF_INPUT);
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.nanoTime();
		while (true) {
			String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
			if (line == null) {
				server.tick();
				nextTick += TimeUnit.MILLISECONDS.toNanos(50);
			} else if (line == END_OF_INPUT) {
				return;
			} else if (!line.isBlank()) {
				try {
					server.handle(line);
				} catch (RuntimeException e) {
					System.out.println("Could not read '" + line + "': " + e);
				}
			}
		}
	}
}
