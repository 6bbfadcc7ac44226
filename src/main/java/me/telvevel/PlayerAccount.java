package me.telvevel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One login session per player name. It holds the typed password, the settings passed in from the
 * configuration, and the register and login keypad menus. Accounts are read from and appended to
 * plugins\SmartLogin\accounts.yml.
 */
public class PlayerAccount {
	
	
	// Variables
	private String username; // Stores the username associated with each object.
	/**
	 * Starts empty and collects typed digits. createMenu resets it to "", and register() and
	 * login() overwrite it with the value they are given.
	 */
	private String password = ""; // Stores the password for this account.
	private String forgotPasswordTip = ""; // Stores the forgot password tip for this account.
	public int minimumLength; // Stores the minimum length of passwords.
	public int maximumLength; // Stores the maximum length of passwords.
	public int attemptsUntilKick; // Stores the amount of failed attempts before kicked.
	public int attempts = 0; // Stores the amount of failed attempts in this current login.
	public int numberOfAccounts = 0;
	public boolean validAccount;
	public boolean loggedIn = false; // Stores the current players logged in state.
	public boolean forceRegister = true; // Stores the current players forceRegister state.
	public boolean completedJoinCommands = false; // Stores if the player have already gotten the join commands from config.
	public String[] joinCommands; // Stores the join commands.
	public String[] disabledPasswords; // Stores the disabled passwords.
	public String[] pleaseNoteMessage; // Stores the please note message.
	public ItemStack cancel; // Creates button.
	public ItemStack delete; // Creates button.
	public ItemStack loginProceed; // Creates button.
	public ItemStack registerProceed; // Creates button.
	public Inventory register; // Creates inventory.
	public Inventory login; // Creates inventory.
	public List<String> guidelinesList; // Creates lore list.
	public List<String> pleaseNoteList; // Creates lore list.
	public ItemMeta metaLoginProceed;
	public ItemMeta metaRegisterProceed;
	public GameMode previousGameMode = GameMode.SURVIVAL;
	
	
	
	// Constructor
	public PlayerAccount(String newName, boolean newForceRegister, int newAttemptsUntilKick, int newMinimumLength, int newMaximumLength, String[] newJoinCommands, String[] newDisabledPasswords, String[] newPleaseNoteMessage) {
		username = newName;
		password = "";
		loggedIn = false;
		forceRegister = newForceRegister;
		attemptsUntilKick = newAttemptsUntilKick;
		minimumLength = newMinimumLength;
		maximumLength = newMaximumLength;
		// The arrays are kept by reference, so later changes to their contents show up here.
		joinCommands = newJoinCommands;
		disabledPasswords = newDisabledPasswords;
		pleaseNoteMessage = newPleaseNoteMessage;
	}
	
	// Reloading configuration through command.
	public void reloadConfig(boolean newForceRegister, int newAttemptsUntilKick, int newMinimumLength, int newMaximumLength, String[] newJoinCommands, String[] newDisabledPasswords, String[] newPleaseNoteMessage) {
		forceRegister = newForceRegister;
		attemptsUntilKick = newAttemptsUntilKick;
		minimumLength = newMinimumLength;
		maximumLength = newMaximumLength;
		joinCommands = newJoinCommands;
		disabledPasswords = newDisabledPasswords;
		pleaseNoteMessage = newPleaseNoteMessage;
	}
	
	public void setPreviousGameMode(GameMode gm) { previousGameMode = gm; }
	public GameMode getPreviousGameMode() { return previousGameMode; }
	
	// Errors
	public boolean checkMinLength(String password) { if(password.length() >= minimumLength) { return true; } else { return false; } }
	public boolean checkMaxLength(String password) { if(password.length() <= maximumLength) { return true; } else { return false; } }
	public boolean getForceRegister() { return forceRegister; }

	// Attempts
	public void setAttempts(int newAttempts) { attempts = newAttempts; }
	public int getAttempts() { return attempts; }
	public int getAttemptsUntilKick() { return attemptsUntilKick; }
	
	// Join Commands
	public void doJoinCommands(Player p) { for(int i = 0; i < joinCommands.length; i++) { if(joinCommands[i] != null) { Bukkit.getServer().dispatchCommand(p, joinCommands[i]); } } completedJoinCommands = true; }
	public boolean completedJoinCommands() { return completedJoinCommands; }
	
	// Disabled Passwords
	public boolean checkDisabledPasswords(String userinputPassword) {
		for(int i = 0; i < disabledPasswords.length; i++) {
			if(userinputPassword.equals(disabledPasswords[i])) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Registers a new user. Saves their information to a file called accounts.yml.
	 * @param newPassword
	 */
    public void register(String newPassword){
    	
    	password = newPassword;
    	
	    	File fileLocation  = new File("plugins\\SmartLogin\\accounts.yml"); // Go to accounts.yml
		    
		    try (FileWriter fw = new FileWriter(fileLocation,true); //Create Writer fw for Buffered Writer Bw andd Buffered Writer Bw
		    		//for the Outputstream
		    		BufferedWriter bw = new BufferedWriter(fw);
		    		PrintWriter out = new PrintWriter(bw)){
		    					    	    		
		    			// Figure out how many lines are in the current accounts.yml file.
			    		int numberOfLines = 0; // Used in counting how many lines are in accounts.yml.
			    		int numberOfAccounts; // Used in figuring out how many accounts are in accounts.yml.
			    		
			    		// The writer above is buffered and nothing has been written yet, so this
			    		// count reflects the file before the new record. FileWriter in append mode
			    		// has already created the file if it was absent.
			    		Scanner scn = new Scanner(fileLocation); // Create Scanner scn from accounts.yml
				            
				        // While loop used as long as the file is readable and has not ended.
				        while (scn.hasNext()) {
				        	scn.nextLine();
				            numberOfLines++;
				        }
				            
				        scn.close(); // Closes the scanner from accounts.yml
				        
					    // Each record written below is four lines (blank, id, username, password),
					    // and the first five lines are taken as a header. With 13 lines, (13 - 5)
					    // / 4 = 2, so the new id is '3'. A new empty file gives (0 - 5) / 4 = -1,
					    // so its first id is '0'.
					    numberOfAccounts = (numberOfLines-5)/4; // Figures out how many accounts are in accounts.yml by taking the total number of lines.
					
					    // Write the file from here.
					    out.println(); // Adds an empty line.
					    out.println("'" + (numberOfAccounts+1) + "':"); // Adds in the account number.
					    out.println(" - Username: " + username); // Adds in the username.
					    out.println(" - Password: " + password); // Adds in the password.
					    		 
		    } catch (Exception e) { //Check and throw exception
		    	System.out.println(e);
		    }
	    	  	
    }
    
    /**
	 * Logs in a user. Determines if their username and password are correct.
	 * 
	 * @param newPassword
	 * @return boolean
	 */
    public boolean login(String newPassword){
    	// The attempt replaces password even when it turns out wrong.
    	password = newPassword;
    	File fileLocation  = new File("plugins\\SmartLogin\\accounts.yml"); // Go to accounts.yml
	    boolean correctPassword = false;
	    
	    Scanner scn;
		try {
			scn = new Scanner(fileLocation);
			String lineText;
		    // Scanning goes on after a match, so any record with this username and this password
		    // succeeds.
		    while (scn.hasNext()) {
		    	lineText = scn.nextLine();
		    	if(lineText.contains("Username:") == true) {
		    		// substring(13) drops " - Username: " and " - Password: ", the exact prefixes
		    		// register() writes. The line after a match is taken as the password. If the
		    		// match is the file's last line, nextLine throws, and the result stays false
		    		// unless an earlier record matched.
		    		if(username.equals(lineText.substring(13))) {
		    			lineText = scn.nextLine();
				    	if(password.equals(lineText.substring(13))) {
					    	correctPassword = true;
					    }
		    		}
		    	}
		    }
		    scn.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	    
	    if(correctPassword) {
	    	return true;
	    } else {
	    	return false;
	    }
    }
    
    /**
     * True when no record carries this username. A missing or unreadable file prints the exception
     * and reports the name as available.
     */
    public boolean checkAvailability() {
    	File fileLocation  = new File("plugins\\SmartLogin\\accounts.yml"); // Go to accounts.yml
	    boolean available = true;
	    
	    Scanner scn;
		try {
			scn = new Scanner(fileLocation);
			String lineText;
		    while (scn.hasNext()) {
		    	lineText = scn.nextLine();
		    	if(lineText.contains("Username:") == true) {
		    		if(username.equals(lineText.substring(13))) {
				    	available = false;
		    		}
		    	}
		    }
		    scn.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	    
	    if(available) {
	    	return true;
	    } else {
	    	return false;
	    }
    }
	
	// Getters and Setters
	public String getPassword() { return password; }
	public void setPassword(String newPassword) { password = newPassword; }

	public String getForgotPasswordTip() { return forgotPasswordTip; }
	
	public boolean getLoggedIn() { return loggedIn; }
	public void setLoggedIn(boolean bool) { if(bool == true) { loggedIn = true; } else { loggedIn = false; } }
	
	public String getUsername() { return username; }
	
	/**
	 * Both menus are rebuilt on every open, which clears the typed password. Any type other than
	 * "register" or "login" rebuilds the menus without opening either.
	 */
	public void openMenu(String type, Player p) {
		createMenu(p.getName());
		if(type.equals("register")) {
			p.openInventory(register);
		} else if(type.equals("login")) {
			p.openInventory(login);
		}
	}
    
    
	@SuppressWarnings("deprecation")
	public void createMenu(String name) {
		
		// Each menu starts with no digits, so slot 41 holds Cancel until updateMenuClick swaps it.
		password = "";
		
		// Numbers
		ItemStack num0 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta0 = num0.getItemMeta();
		meta0.setDisplayName(ChatColor.GRAY + "0");
		num0.setItemMeta(meta0);
		
		ItemStack num1 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta1 = num1.getItemMeta();
		meta1.setDisplayName(ChatColor.GRAY + "1");
		num1.setItemMeta(meta1);
		
		ItemStack num2 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta2 = num2.getItemMeta();
		meta2.setDisplayName(ChatColor.GRAY + "2");
		num2.setItemMeta(meta2);
		
		ItemStack num3 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta3 = num3.getItemMeta();
		meta3.setDisplayName(ChatColor.GRAY + "3");
		num3.setItemMeta(meta3);

		ItemStack num4 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta4 = num4.getItemMeta();
		meta4.setDisplayName(ChatColor.GRAY + "4");
		num4.setItemMeta(meta4);

		ItemStack num5 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta5 = num5.getItemMeta();
		meta5.setDisplayName(ChatColor.GRAY + "5");
		num5.setItemMeta(meta5);

		ItemStack num6 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta6 = num6.getItemMeta();
		meta6.setDisplayName(ChatColor.GRAY + "6");
		num6.setItemMeta(meta6);

		ItemStack num7 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta7 = num7.getItemMeta();
		meta7.setDisplayName(ChatColor.GRAY + "7");
		num7.setItemMeta(meta7);

		ItemStack num8 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta8 = num8.getItemMeta();
		meta8.setDisplayName(ChatColor.GRAY + "8");
		num8.setItemMeta(meta8);

		ItemStack num9 = new ItemStack(Material.STONE_BUTTON);
		ItemMeta meta9 = num9.getItemMeta();
		meta9.setDisplayName(ChatColor.GRAY + "9");
		num9.setItemMeta(meta9);


		
		// Cancel
		cancel = new ItemStack(Material.BARRIER);
		ItemMeta metaCancel = cancel.getItemMeta();
		metaCancel.setDisplayName(ChatColor.RED + "Cancel");
		cancel.setItemMeta(metaCancel);
		
		
		// Registered Guidelines
		String[] tempGuidelines = new String[5];
		tempGuidelines[0] = "";
		tempGuidelines[1] = ChatColor.GREEN + "Password Guidelines:";
		tempGuidelines[2] = ChatColor.GRAY + "Minimum Length: "+ minimumLength;
		tempGuidelines[3] = ChatColor.GRAY + "Maximum Length: "+ maximumLength;
		
		// Example: {"1234", "0000", null, ...} builds "1234, 0000, ", which is shown as "1234,
		// 0000".
		String disabledPasswordText = "";
		for(int i = 0; i < disabledPasswords.length; i++) {
			if(disabledPasswords[i] != null) {
				disabledPasswordText += disabledPasswords[i]+", ";
			}
		}
		
		// Strip the trailing ", " when there is at least one entry.
		tempGuidelines[4] = ChatColor.GRAY + "Disabled Passwords: "+ (disabledPasswordText.length() >= 2 ? disabledPasswordText.substring(0,disabledPasswordText.length()-2) : disabledPasswordText);
		
		guidelinesList = Arrays.asList(tempGuidelines);

				
		// Forgot Information
		ItemStack forgotPasswordTip = new ItemStack(Material.PAPER);
		ItemMeta metaForgotPasswordTip = forgotPasswordTip.getItemMeta();
		metaForgotPasswordTip.setDisplayName(ChatColor.LIGHT_PURPLE + "Password Tip:");
		
		File fileLocation  = new File("plugins\\SmartLogin\\accounts.yml"); // Go to accounts.yml
		String lineText;
		String storedPassword = "";
		String passwordTip = "";
		try {
			Scanner scn = new Scanner(fileLocation);
			
			// While loop used as long as the file is readable and has not ended.
			while (scn.hasNext()) {
				
				lineText = scn.nextLine();
				
				if(lineText.contains("Username:") == true) {
					if(username.equals(lineText.substring(13))) {
						lineText = scn.nextLine();
						storedPassword = lineText.substring(13);
						// Stops at the first record with this username.
						break;
					}
				}
			}
	            
			scn.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		// One star per stored character, then the length, so "1234" shows "**** (4)" and a name
		// with no record shows " (0)".
		for(int i = 0; i < storedPassword.length();i++) {
			passwordTip += "*";
		}
		passwordTip += " ("+storedPassword.length()+")";
		
		// Please Note
		String[] tempMessage = new String[5+pleaseNoteMessage.length];
		tempMessage[0] = "";
		tempMessage[1] = ChatColor.GREEN + "Password Tip:";
		tempMessage[2] = ChatColor.GRAY + passwordTip;
		tempMessage[3] = "";
		tempMessage[4] = ChatColor.GREEN + "Please Note:";
		for(int i = 5; i < (5+pleaseNoteMessage.length); i++) {
			tempMessage[i] = ChatColor.GRAY + pleaseNoteMessage[i-5];
		}
		pleaseNoteList = Arrays.asList(tempMessage);
		
		// Delete
		delete = new ItemStack(Material.STICK);
		ItemMeta metaDelete = delete.getItemMeta();
		metaDelete.setDisplayName(ChatColor.RED + "Delete");
		delete.setItemMeta(metaDelete);
		
		
		// Registered Proceed Button
		List<String> passwordList = Arrays.asList(
				ChatColor.GRAY + "Username: '" + name + "'", 
				ChatColor.GRAY + "Password: '" + "'"
				);
		
		// The password lore line starts empty, and updateMenuClick rebuilds it with the typed
		// digits.
		loginProceed = new ItemStack(Material.ARROW);
		metaLoginProceed = loginProceed.getItemMeta();
		metaLoginProceed.setDisplayName(ChatColor.GREEN + "Proceed:");
		
		List<String> tempList1 = new ArrayList<String>();
		tempList1.addAll(passwordList); tempList1.addAll(pleaseNoteList);
		
		metaLoginProceed.setLore(tempList1);
		
		loginProceed.setItemMeta(metaLoginProceed);
		
		
		// Unregistered Proceed Button
		registerProceed = new ItemStack(Material.ARROW);
		metaRegisterProceed = registerProceed.getItemMeta();
		metaRegisterProceed.setDisplayName(ChatColor.GREEN + "Proceed:");
		
		List<String> tempList2 = new ArrayList<String>();
		tempList2.addAll(passwordList); tempList2.addAll(Arrays.asList(tempGuidelines));
		
		metaRegisterProceed.setLore(tempList2);
		
		registerProceed.setItemMeta(metaRegisterProceed);

		
		
		
		// Inventories
		register = Bukkit.createInventory(null, 54, "Register: Enter in a Password.");
		// In the 54-slot (6 x 9) grid, with rows and columns counted from 0, digits 1-9 sit in
		// columns 3-5 of rows 1-3 (slots 12-14, 21-23, 30-32). Digit 0 is at 40, under 8, Cancel
		// or Delete at 41, and Proceed at 53, the last slot. updateMenuClick writes to 41 and 53,
		// so those slots must stay in step.
		login = Bukkit.createInventory(null, 54, "Login: Enter in your Password.");
		
		
		// Register
		register.setItem(12, num1);
		register.setItem(13, num2);
		register.setItem(14, num3);
		
		register.setItem(21, num4);
		register.setItem(22, num5);
		register.setItem(23, num6);
		
		register.setItem(30, num7);
		register.setItem(31, num8);
		register.setItem(32, num9);
		
		register.setItem(40, num0);
		
		register.setItem(41, cancel);
		
		register.setItem(53, registerProceed);
		
		// Login
		login.setItem(12, num1);
		login.setItem(13, num2);
		login.setItem(14, num3);
		
		login.setItem(21, num4);
		login.setItem(22, num5);
		login.setItem(23, num6);
		
		login.setItem(30, num7);
		login.setItem(31, num8);
		login.setItem(32, num9);
		
		login.setItem(40, num0);
		
		login.setItem(41, cancel);
		
		login.setItem(53, loginProceed);
		
	}
	
	/**
	 * Must run after createMenu, which creates the inventories, metas and lore lists used here.
	 * Slot 41 shows Cancel while nothing is typed and Delete once a digit is.
	 */
	public void updateMenuClick() {
		if(password.length() == 0) {
			register.setItem(41, cancel);
			login.setItem(41, cancel);
		} else {
			register.setItem(41, delete);
			login.setItem(41, delete);
		}
		
		// Registered Proceed Button
		List<String> passwordList = Arrays.asList(
		ChatColor.GRAY + "Username: '" + username + "'", 
		ChatColor.GRAY + "Password: '" + password + "'"
		);
		
		List<String> tempList1 = new ArrayList<String>();
		tempList1.addAll(passwordList); 
		tempList1.addAll(pleaseNoteList);
		
		metaLoginProceed.setLore(tempList1);
		
		loginProceed.setItemMeta(metaLoginProceed);
		
		
		// Unregistered Proceed Button
		List<String> tempList2 = new ArrayList<String>();
		tempList2.addAll(passwordList); 
		tempList2.addAll(guidelinesList);
		
		metaRegisterProceed.setLore(tempList2);
		
		registerProceed.setItemMeta(metaRegisterProceed);		
		
		// The stacks are set into slot 53 again after their meta changes, so both menus show the
		// current lore.
		register.setItem(53, registerProceed);
		login.setItem(53, loginProceed);
	}
}
