package me.telvevel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Cooldowns live in one static map keyed by player name, holding the start time in milliseconds
 * and shared by every instance. The plugin argument is unused.
 */
public class PlayerCooldown extends BukkitRunnable {

	private static Map<String, Long> cooldown = new HashMap<>();

	public PlayerCooldown(SmartLogin plugin) {
	}

	public void run() {
		Iterator<Map.Entry<String, Long>> iterator = cooldown.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, Long> entry = iterator.next();

			// An entry is removed only when this task runs after it expires, so isOnCD stays true
			// until then. getSeconds() rereads config.yml for every entry. The product is an int,
			// so cooldownTimer must stay at or below 2147483.
			if (System.currentTimeMillis() - entry.getValue() > getSeconds() * 1000) {
				iterator.remove();
			}
		}
	}

	public static boolean isOnCD(String name) {
		return cooldown.containsKey(name);
	}

	// Formats the remaining cooldown as minutes and seconds.
	public static String getTimeLeft(String name) {
		// With cooldownTimer 300 and 125 s elapsed, 175 s remain, giving "2 minutes and 55
		// seconds". The name must be in the map, or unboxing its null start time throws.
		int minutes = ((int)(getSeconds() - ((System.currentTimeMillis() - cooldown.get(name)) / 1000)))/60;
		int seconds = (int)(getSeconds() - ((System.currentTimeMillis() - cooldown.get(name)) / 1000)) - (((int)(getSeconds() - ((System.currentTimeMillis() - cooldown.get(name)) / 1000)))/60)*60;
		if (seconds == 0) {
			if (minutes == 1) {
				return minutes + " minute";
			} else {
				return minutes + " minutes";
			}
		}
		if (minutes == 0) {
			if (seconds == 1) {
				return seconds + " second";
			} else {
				return seconds + " seconds";
			}
		}
		if (minutes == 1) {
			return minutes + " minute and " + seconds + " seconds";
		} else {
			return minutes + " minutes and " + seconds + " seconds";
		}
	}

	public static void add(String name) {
		cooldown.put(name, System.currentTimeMillis());
	}

	/**
	 * Takes the value after "cooldownTimer: " (14 characters plus a space). A missing key, a
	 * missing file or a parse error gives 300 seconds.
	 */
	private static int getSeconds() {
		File fileLocation  = new File("plugins\\SmartLogin\\config.yml"); // Go to config.yml

		int lineNumber = 0;
		String[] lines;

		lines = new String[1000];


		try {

			// Creating new scanner that starts scanning the file passed into it in the parameter.
			Scanner scn = new Scanner(fileLocation);

			// While loop used as long as the file is readable and has not ended.
			while (scn.hasNext()) {

				// Saves current line to the variable as a string.
				String lineText = scn.nextLine();


				lines[lineNumber] = lineText;

				lineNumber++;

			}

			scn.close(); // Closes the scanner.

			for(int i = 0; i < lineNumber; i++) {
				if (lines[i].contains("cooldownTimer:") == true) { 

					return Integer.parseInt(lines[i].substring(15));

				} 

			}



		} catch (Exception e) {
			System.out.println(e);
		}

		return 5*60;

	}

}
