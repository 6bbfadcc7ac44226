/*
 * Entry point: on enable it makes sure the SmartLogin folder exists, along with an accounts.yml
 * holding only a header and a config.yml with default settings. It then creates the
 * PlayerListener, which registers itself for events, and starts the PlayerCooldown task on the
 * scheduler. Existing files are left untouched, and each step swallows its own exceptions so a
 * failure in one does not stop the rest.
 */
package me.telvevel;

import java.io.File;
import java.io.PrintWriter;

import org.bukkit.plugin.java.JavaPlugin;

public class SmartLogin extends JavaPlugin{
	
	/**
	 * Holds the repeating cooldown task started at the end of onEnable.
	 */
	PlayerCooldown pc;
	
	@Override
	public void onEnable() {
		//Create an empty accounts.yml and config.yml file if they don't exist
		try {
			// These paths are relative to the server's working directory.
			File folderLocation = new File("plugins\\SmartLogin");
        	if(!folderLocation.exists()) {
        		folderLocation.mkdir();
        	}
		} catch (Exception e) {}
		
		try {
			File fileLocation = new File("plugins\\SmartLogin\\accounts.yml");
			if(!fileLocation.exists()) {
        		// Written only when absent, so an existing accounts file is never overwritten.
        		PrintWriter writer = new PrintWriter(fileLocation, "UTF-8");
        		writer.println("############################################################" + "\n" +
        				"# +------------------------------------------------------+ #" + "\n" +
        				"# |                  SmartLogin Accounts                 | #" + "\n" +
        				"# +------------------------------------------------------+ #" + "\n" +
        				"############################################################");
        		writer.close();
        	}
		} catch (Exception e) {}
		
		try {
			File fileLocation2 = new File("plugins\\SmartLogin\\config.yml");
			if(!fileLocation2.exists()) {
        		PrintWriter writer2 = new PrintWriter(fileLocation2, "UTF-8");
        		// Default settings. PlayerListener's getTime reads the "cooldownTimer: " line as
        		// raw text, so that key needs exactly one space before its value; the default 300
        		// shows as "5 minutes".
        		writer2.println("############################################################" + "\n" +
        				"# +------------------------------------------------------+ #" + "\n" +
        				"# |                   SmartLogin Config                  | #" + "\n" +
        				"# +------------------------------------------------------+ #" + "\n" +
        				"############################################################" + "\n" +
        				"\n" +
        				"#Should players be forced to register when they join?" + "\n" +
        				"forceRegister: true" + "\n" +
        				"\n" +
        				"#What is the maximum number of attempts the player may have before they are kicked from the server?" + "\n" +
        				"attemptsUntilKick: 3" + "\n" +
        				"\n" +
        				"#How long should a player wait (in seconds) before they are able to relog into the server and try enter in the password again?" + "\n" +
        				"cooldownTimer: 300" + "\n" +
        				"\n" +
        				"#What are the minimum and maximum lengths a player's password must be?" + "\n" +
        				"minimumLength: 4" + "\n" +
        				"maximumLength: 16" + "\n" +
        				"\n" +
        				"#What message must be displayed as a note to the players who forgot their password, or their Minecraft username was already used to register an account?" + "\n" +
        				"pleaseNoteMessage: If this username has already been used to register#an account, or you have forgotten your password,#please visit this website for assistance:#http://forums.yourwebsite.com/" + "\n" +
        				"\n" +
        				"#What commands must be executed when the player joins the server before they are required to log in or register?" + "\n" +
        				"joinCommands:" + "\n" +
        				" - /spawn" + "\n" +
        				"\n" +
        				"#What number sequences should players not be able to use as their password?" + "\n" +
        				"disabledPasswords:" + "\n" +
        				" - 1234" + "\n" +
        				" - 0000");
        		writer2.close();
        	}
		} catch (Exception e1) {}
		
		//Let's get the plugin started
		new PlayerListener(this);
		getLogger().info("Smart Login was successfully enabled!");
		
		//Start every second
		pc = new PlayerCooldown(this);
		// No delay before the first run, then a period of 20 ticks.
		pc.runTaskTimer(this, 0, 20);
	}
	
}
