/*
 * Keeps players behind a numeric keypad menu for login or registration, with one PlayerAccount per
 * online name in the static playerMap. onJoin builds each account from the ConfigurationFile
 * values and puts unverified players in spectator mode. Until the account reports logged in,
 * onMove, onCommand and onOpenChat block movement, commands and chat and reopen the menu. onClick
 * turns clicks in the two titled menus into digits in the account's password buffer, then submits
 * the buffer to register or login. Failed logins count up to the configured limit, then kick the
 * player and add the name to the PlayerCooldown that onJoin checks.
 */
package me.telvevel;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.scoreboard.Team;

public class PlayerListener implements Listener {
	
	/**
	 * Holds the most recently built account; each pass of the constructor loop and each join
	 * overwrite it, while the handlers read accounts from playerMap instead.
	 */
	public PlayerAccount acc;
	public ConfigurationFile cf;
	/**
	 * Static, so one map keyed by player name is shared by every instance; onOpenChat reads it
	 * from the asynchronous chat thread, and the map is a concurrent one.
	 */
	public static ConcurrentHashMap<String, PlayerAccount> playerMap = new ConcurrentHashMap<String, PlayerAccount>();
	public Team team;
	public SmartLogin plugin;
	
	public PlayerListener(SmartLogin plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		cf = new ConfigurationFile();
		// Players already online when the listener is built get an account marked logged in, so
		// the gates below let them through without a menu.
		for(Player player : plugin.getServer().getOnlinePlayers()) {
			acc = new PlayerAccount(player.getName(), cf.getForceRegister(), cf.getAttemptsUntilKick(), cf.getMinimumLength(), cf.getMaximumLength(), cf.getJoinCommands(), cf.getDisabledPasswords(), cf.getPleaseNoteMessage());
			playerMap.put(player.getName(), acc);
			playerMap.get(player.getName()).setLoggedIn(true);
		}
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		// A name still on cooldown from failed logins is kicked with the remaining time and gets
		// no account entry.
		if(PlayerCooldown.isOnCD(player.getName())) {
			player.kickPlayer(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + "\nYou are temporarily banned from entering the server because of too many failed login attempts!" + ChatColor.GRAY + "\nPlease wait " + PlayerCooldown.getTimeLeft(player.getName()) + " to retry.");
		}
		else {
			// Each join replaces any earlier entry with a fresh PlayerAccount built from the
			// current configuration values.
			acc = new PlayerAccount(player.getName(), cf.getForceRegister(), cf.getAttemptsUntilKick(), cf.getMinimumLength(), cf.getMaximumLength(), cf.getJoinCommands(), cf.getDisabledPasswords(), cf.getPleaseNoteMessage());
			playerMap.put(player.getName(), acc);
			// The game mode at join is saved so it can be restored after registration, login, a
			// kick or a quit.
			playerMap.get(player.getName()).setPreviousGameMode(player.getGameMode());
			// With optional registration and checkAvailability true (the case the menus treat as a
			// name without an account), the player is left free and no join commands run.
			if(cf.getForceRegister() == false && playerMap.get(player.getName()).checkAvailability()) {
				return;
			}
			else {
				// Join commands run before the switch to spectator; onMove only starts cancelling
				// movement once completedJoinCommands reports true.
				playerMap.get(player.getName()).doJoinCommands(player);
				player.setGameMode(GameMode.SPECTATOR);
			}
		}
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		// Puts back the game mode saved at join, so a player who leaves while still in spectator
		// is restored.
		player.setGameMode(playerMap.get(player.getName()).getPreviousGameMode());
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent event) {
		Player player = (Player)event.getWhoClicked();
		// The inventory title picks the menu, and both menus use the same slot layout.
		if(event.getInventory().getTitle().equals("Register: Enter in a Password.")) {
			// Digit keys: slots 12 to 14 give 1 to 3, 21 to 23 give 4 to 6, 30 to 32 give 7 to 9,
			// and 40 gives 0. Each cancels the click so the item stays put and appends its digit
			// to the account's password buffer; for example, clicking 12, 22 and 32 builds "159".
			if(event.getSlot() == 12) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "1");
			}
			else if(event.getSlot() == 13) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "2");
			}
			else if(event.getSlot() == 14) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "3");
			}
			else if(event.getSlot() == 21) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "4");
			}
			else if(event.getSlot() == 22) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "5");
			}
			else if(event.getSlot() == 23) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "6");
			}
			else if(event.getSlot() == 30) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "7");
			}
			else if(event.getSlot() == 31) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "8");
			}
			else if(event.getSlot() == 32) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "9");
			}
			else if(event.getSlot() == 40) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "0");
			}
			else if(event.getSlot() == 52) {
				// Slot 52 does nothing except cancel the click.
				event.setCancelled(true);
			}
			else if(event.getSlot() == 41) {
				// Slot 41 drops the last digit, so "159" becomes "15"; on an empty buffer the
				// click is not cancelled and the menu closes instead.
				if(playerMap.get(player.getName()).getPassword().length() > 0) {
					event.setCancelled(true);
					playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword().substring(0,playerMap.get(player.getName()).getPassword().length() - 1));
				}
				else {
					player.closeInventory();
				}
			}
			else if(event.getSlot() == 53) {
				// Slot 53 submits. The buffer must be non-empty, within the configured minimum and
				// maximum lengths and not on the disabled list; with the default minimum of 4,
				// "123" fails and only plays the refusal sound.
				if(!playerMap.get(player.getName()).getPassword().equals("") && playerMap.get(player.getName()).checkMaxLength(playerMap.get(player.getName()).getPassword()) && playerMap.get(player.getName()).checkMinLength(playerMap.get(player.getName()).getPassword()) && playerMap.get(player.getName()).checkDisabledPasswords(playerMap.get(player.getName()).getPassword())) {
	    			player.closeInventory();
	    			player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 10, 1);
	    			player.sendTitle(ChatColor.GREEN + "Success!", ChatColor.GRAY + "You have created an account for " + playerMap.get(player.getName()).getUsername() + "!");
	    			// The account is registered with the buffer's digits before the buffer is
	    			// cleared. It is then marked logged in, so the move, command and chat gates
	    			// let the player through.
	    			playerMap.get(player.getName()).register(playerMap.get(player.getName()).getPassword());
	    			playerMap.get(player.getName()).setLoggedIn(true);
	    			playerMap.get(player.getName()).setPassword("");
	    			player.setGameMode(playerMap.get(player.getName()).getPreviousGameMode());
				}
				else {
					event.setCancelled(true);
					player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 10, 1);
				}
			}
			else {
				// Clicks on any other slot return here, so updateMenuClick below is not called for
				// them.
				return;
			}
		}
		else if(event.getInventory().getTitle().equals("Login: Enter in your Password.")) {
			if(event.getSlot() == 12) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "1");
			}
			else if(event.getSlot() == 13) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "2");
			}
			else if(event.getSlot() == 14) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "3");
			}
			else if(event.getSlot() == 21) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "4");
			}
			else if(event.getSlot() == 22) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "5");
			}
			else if(event.getSlot() == 23) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "6");
			}
			else if(event.getSlot() == 30) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "7");
			}
			else if(event.getSlot() == 31) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "8");
			}
			else if(event.getSlot() == 32) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "9");
			}
			else if(event.getSlot() == 40) {
				event.setCancelled(true);
				playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword() + "0");
			}
			else if(event.getSlot() == 41) {
				if(playerMap.get(player.getName()).getPassword().length() > 0) {
					event.setCancelled(true);
					playerMap.get(player.getName()).setPassword(playerMap.get(player.getName()).getPassword().substring(0,playerMap.get(player.getName()).getPassword().length() - 1));
				}
				else {
					player.closeInventory();
				}
			}
			else if(event.getSlot() == 52) {
				event.setCancelled(true);
			}
			else if(event.getSlot() == 53) {
				// login checks the buffer against the account; on success the saved game mode is
				// restored and the gates open.
				if(playerMap.get(player.getName()).login(playerMap.get(player.getName()).getPassword())) {
					player.closeInventory();
					player.playSound(player.getLocation(), Sound.BLOCK_NOTE_PLING, 10, 1);
					player.sendTitle(ChatColor.GREEN + "Success!", ChatColor.GRAY + "You have been logged in to " + playerMap.get(player.getName()).getUsername() + "'s account!");
					playerMap.get(player.getName()).setLoggedIn(true);
					player.setGameMode(playerMap.get(player.getName()).getPreviousGameMode());
				}
				else {
					event.setCancelled(true);
					player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 10, 1);
					// The counter is compared before it is raised. With attemptsUntilKick 3 and a
					// counter starting at 0, the first two failures raise it to 1 and 2, and the
					// third finds 2 >= 2 and kicks. The three branches differ only in how the
					// count is worded.
					if(playerMap.get(player.getName()).getAttempts() >= playerMap.get(player.getName()).getAttemptsUntilKick() - 1) {
						if(playerMap.get(player.getName()).getAttemptsUntilKick() == 1) {
							player.kickPlayer(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + "\nYou were kicked because you entered in the wrong password once!" + ChatColor.GRAY + "\nPlease wait " + getTime() + " to retry.");
							player.setGameMode(playerMap.get(player.getName()).getPreviousGameMode());
						}
						else if(playerMap.get(player.getName()).getAttemptsUntilKick() == 2) {
							player.kickPlayer(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + "\nYou were kicked because you entered in the wrong password twice!" + ChatColor.GRAY + "\nPlease wait " + getTime() + " to retry.");
							player.setGameMode(playerMap.get(player.getName()).getPreviousGameMode());
						}
						else {
							player.kickPlayer(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + "\nYou were kicked because you entered in the wrong password " + playerMap.get(player.getName()).getAttemptsUntilKick() + " times!" + ChatColor.GRAY + "\nPlease wait " + getTime() + " to retry.");
							player.setGameMode(playerMap.get(player.getName()).getPreviousGameMode());
						}
						// Adding the name to PlayerCooldown after the kick makes onJoin turn the
						// player away until the cooldown ends.
						PlayerCooldown.add(player.getName());
					}
					else {
						playerMap.get(player.getName()).setAttempts(playerMap.get(player.getName()).getAttempts() + 1);
					}
				}
			}
			else {
				return;
			}
		}
		// Reached by every handled slot in either menu, even after a kick; clicks in other
		// inventories and on unhandled slots have already returned.
		if(event.getInventory().getTitle().equals("Login: Enter in your Password.") || event.getInventory().getTitle().equals("Register: Enter in a Password.")) {
			playerMap.get(player.getName()).updateMenuClick();
		}
	}
	
	@EventHandler
	public void onMove(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		// Movement is left alone when registration is optional and the name has no account, or
		// when the account is logged in.
		if(playerMap.get(player.getName()).getForceRegister() == false && playerMap.get(player.getName()).checkAvailability()) {
			return;
		}
		else {
			if(playerMap.get(player.getName()).getLoggedIn() == true) {
				return;
			}
			else {
				if(playerMap.get(player.getName()).completedJoinCommands()) {
					event.setCancelled(true);
				}
	    		// The menu is opened again on each move event while the player is not logged in,
	    		// so a closed menu comes back as soon as the player moves.
	    		if(playerMap.get(player.getName()).checkAvailability()) {
	    			player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " Please register an account!");
	    			playerMap.get(player.getName()).openMenu("register", player);
	    		}
	    		else {
	    			player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " Please login to your account!");
	    			playerMap.get(player.getName()).openMenu("login", player);
	    		}
			}
		}
	}
	
	@EventHandler
	public void onConsoleCommand(ServerCommandEvent event) {
		String message = event.getCommand();
		// Matches only this exact console text, with no slash and no extra spaces.
		if(message.equals("smartlogin reload")) {
			// The configuration is re-read first, then each online player's account gets the new
			// values through reloadConfig instead of being replaced.
			cf.reload();
			for(Player players : Bukkit.getServer().getOnlinePlayers()) {
				playerMap.get(players.getName()).reloadConfig(cf.getForceRegister(), cf.getAttemptsUntilKick(), cf.getMinimumLength(), cf.getMaximumLength(), cf.getJoinCommands(), cf.getDisabledPasswords(), cf.getPleaseNoteMessage());
			}
			System.out.println("[SmartLogin] Configuration reloaded!");
			// Cancelling keeps the server from handling the text as an unknown command.
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		String message = event.getMessage();
		// Only the first word picks the command, compared case-insensitively, so "/Register extra"
		// still counts as /register.
		String array[] = message.split(" ");
		if(array[0].equalsIgnoreCase("/register")) {
			// Either the specific permission or smartlogin.* is enough.
			if((player.hasPermission("smartlogin.register") || player.hasPermission("smartlogin.*")) == false) {
				player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " You do not have permission to use this command!");
				event.setCancelled(true);
			}
			else {
				// Three cases. With optional registration and no account, the register menu opens.
				// With an existing account, the login menu opens unless already logged in, in
				// which case the player is only told so. With forced registration and no account,
				// the last branch opens the register menu.
				if(playerMap.get(player.getName()).checkAvailability() == true && playerMap.get(player.getName()).getForceRegister() == false) {
					playerMap.get(player.getName()).openMenu("register", player);
					player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " You are now registering an account!");
					event.setCancelled(true);
				}
				else if(playerMap.get(player.getName()).checkAvailability() == false) {
					if(playerMap.get(player.getName()).getLoggedIn() == false) {
						playerMap.get(player.getName()).openMenu("login", player);
						player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " There has already been an account registered with this username!");
					}
					else {
						player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " You have already registered an account!");
					}
					event.setCancelled(true);
				}
				else {
					player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " Please register an account!");
					playerMap.get(player.getName()).openMenu("register", player);
					event.setCancelled(true);
				}
			}
		}
		else if (array[0].equalsIgnoreCase("/smartlogin") && array.length > 1 && array[1].equalsIgnoreCase("reload")){
			if((player.hasPermission("smartlogin.reload") || player.hasPermission("smartlogin.*")) == false) {
				player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " You do not have permission to use this command!");
				event.setCancelled(true);
			}
			else {
				// Same reload steps as the console command, reported to both the console and the
				// player.
				System.out.println("[SmartLogin] Configuration reloaded!");
				cf.reload();
	    		for(Player players : Bukkit.getServer().getOnlinePlayers()) {
	    			playerMap.get(players.getName()).reloadConfig(cf.getForceRegister(), cf.getAttemptsUntilKick(), cf.getMinimumLength(), cf.getMaximumLength(), cf.getJoinCommands(), cf.getDisabledPasswords(), cf.getPleaseNoteMessage());
	    		}
				player.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.GREEN + " Configuration reloaded!");
				event.setCancelled(true);
			}
		}
		else {
			// Any other command passes once the player is logged in, or when registration is
			// optional and the name has no account; otherwise it is cancelled and the matching
			// menu opens.
			if(playerMap.get(player.getName()).getForceRegister() == false && playerMap.get(player.getName()).checkAvailability()) {
				return;
			}
			else {
				if(playerMap.get(player.getName()).getLoggedIn()) {
					return;
				}
				else {
					event.setCancelled(true);
					if(playerMap.get(player.getName()).checkAvailability()) {
						player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " Please register an account!");
						playerMap.get(player.getName()).openMenu("register", player);
					}
					else {
						player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " Please login to your account!");
						playerMap.get(player.getName()).openMenu("login", player);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onOpenChat(AsyncPlayerChatEvent event) {
		Player player = event.getPlayer();
		// Chat passes the same gate as commands.
		if(playerMap.get(player.getName()).getForceRegister() == false && playerMap.get(player.getName()).checkAvailability()) {
			return;
		}
		else {
			if(playerMap.get(player.getName()).getLoggedIn()) {
				return;
			}
			else {
				event.setCancelled(true);
				if(playerMap.get(player.getName()).checkAvailability()) {
					player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " Please register an account!");
					// The menu is opened on the main thread, as chat comes in on a thread of its own.
					Bukkit.getServer().getScheduler().runTask(plugin, () -> playerMap.get(player.getName()).openMenu("register", player));
				}
				else {
					player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "[SmartLogin]" + ChatColor.RED + " Please login to your account!");
					Bukkit.getServer().getScheduler().runTask(plugin, () -> playerMap.get(player.getName()).openMenu("login", player));
				}
			}
		}
	}
	
	/**
	 * Builds the wait text for the kick message by reading config.yml as plain text rather than
	 * through cf, so it reflects the file on disk at the moment of the kick.
	 */
	private static String getTime() {
    	int lineNumber = 0;
    	File fileLocation = new File("plugins\\SmartLogin\\config.yml");
    	// Holds up to 1000 lines; a longer file raises an exception, which the catch below turns
    	// into "error".
    	String[] lines = new String[1000];
    	String lineText;
    	Scanner scn;
    	
    	try {
    		scn = new Scanner(fileLocation);
			while(scn.hasNext()){
				lineText = scn.nextLine();
				lines[lineNumber] = lineText;
				lineNumber++;
			}
			scn.close();
			for(int i = 0;i<lineNumber;i++){
				if(lines[i].contains("cooldownTimer:")){
					// substring(15) skips the 15 characters of "cooldownTimer: ", so exactly one
					// space must precede the value. For example, 125 gives minutes 2 and seconds
					// 125 - 120 = 5, returned as "2 minutes and 5 seconds"; 300 gives "5 minutes"
					// and 45 gives "45 seconds".
					int minutes = Integer.parseInt(lines[i].substring(15)) / 60;
					int seconds = Integer.parseInt(lines[i].substring(15)) - (Integer.parseInt(lines[i].substring(15)) / 60) * 60;
					if(seconds == 0) {
						if(minutes == 1) {
							return "" + minutes + " minute";
						}
						else {
							return "" + minutes + " minutes";
						}
					}
					else if(minutes == 0){
						if(seconds == 1) {
							return "" + seconds + " second";
						} else {
							return "" + seconds + " seconds";
						}
					}
					else if(minutes == 1) {
						return "" + minutes + " minute and " + seconds + " seconds";
					}
					return "" + minutes + " minutes and " + seconds + " seconds";
				}
			}
			// Returned when no line holds the key; the catch below gives the same result for a
			// missing file or a value that is not a number.
			return "error";
    	}
    	catch(Exception e){
    		System.out.println(e);
    	}
    	return "error";
    }
}
