package me.telvevel;

import java.io.File;
import java.util.Scanner;

/**
 * Reads plugins\SmartLogin\config.yml line by line into public fields. Any exception is printed
 * and ends parsing. Fields set before it keep those values, and the rest keep their defaults or
 * earlier values.
 */
public class ConfigurationFile {

	
	// Variables
	public String[] lines; // Stores the lines read from the config file.
	public String[] joinCommands; // Stores join commands from config.
	public String[] disabledPasswords; // Stores disabled passwords from config.
	public String[] pleaseNoteMessage; // Stores please note message from config.
	public boolean forceRegister = true; // Stores force register from config.
	public int minimumLength; // Stores minimum length from config.
	public int maximumLength; // Stores maximum length from config.
	public int attemptsUntilKick; // Stores attempts until kick from config.
	public int numberOfJoinCommands = 0;
	
	
	// Constructor
		@SuppressWarnings("unused")
		public ConfigurationFile() {
				
			// Creating a new file object called fileLocation that points to the config file in the server.
		    File fileLocation = new File("plugins\\SmartLogin\\config.yml");
			
		    // Used in reading.
			int lineNumber = 0;
			String lineText;
		
			lines = new String[1000]; // Allows for 1000 saved lines in config.
			joinCommands = new String[50]; // Allows for up to 50 different join commands.
			disabledPasswords = new String[50]; // Allows for up to 50 passwords to be disabled.
			pleaseNoteMessage = new String[50]; // Allows for up to 50 lines in the please note
												// message. Shouldn't come even close to that.
			
			try {
		            
				// Creating new scanner that starts scanning the file passed into it in the parameter.
		        Scanner scn = new Scanner(fileLocation);
		            
		        // While loop used as long as the file is readable and has not ended.
		        while (scn.hasNext()) {
		            
		        	// Saves current line to the variable as a string.
		            lineText = scn.nextLine();
		            
		            // Saves the current line to the lines array.
		            lines[lineNumber] = lineText;
		            
		            // A file longer than 1000 lines overflows the lines array. Parsing only starts
		            // after reading ends, so nothing is parsed then. hasNext() looks for a token,
		            // so trailing blank lines are never stored, while blank lines between entries
		            // are.
		            lineNumber++; // Lines counter + 1.
		            
		        }
		            
		        scn.close(); // Closes the scanner.
		        
		        // Make for loop for reading and setting the data of the configuration file.
		        for(int i = 0; i < lineNumber; i++) {
		        	// Keys are matched anywhere in a line, but each value is cut at a fixed
		        	// column. substring(15) skips the 14 characters of "forceRegister:" plus one
		        	// space, so the key must start the line and be followed by exactly one space.
		        	// The other keys follow the same rule (18 + 1 = 19, 14 + 1 = 15). The first
		        	// key in this chain that matches a line wins.
		        	if(lines[i].contains("forceRegister:") == true) {
		        		forceRegister = Boolean.parseBoolean(lines[i].substring(15));
		        	} else if(lines[i].contains("attemptsUntilKick:") == true) {
		        		// parseInt throws on anything but a bare integer, including trailing
		        		// spaces, and that exception stops parsing of every later line.
		        		attemptsUntilKick = Integer.parseInt(lines[i].substring(19));
		        	} else if(lines[i].contains("minimumLength:") == true) {
		        		minimumLength = Integer.parseInt(lines[i].substring(15));
		        	} else if(lines[i].contains("maximumLength:") == true) {
		        		maximumLength = Integer.parseInt(lines[i].substring(15));
		        	} else if(lines[i].contains("pleaseNoteMessage:") == true) {
		        		
		        		// Lines of the message are separated by '#'.
		        		pleaseNoteMessage = lines[i].substring(19).split("#");
		        		
		        	} else if(lines[i].contains("joinCommands:") == true) {
		        		
		        		// List items are the lines right after the key that contain " - ", and the
		        		// first line without it ends the list. The outer loop still visits these
		        		// item lines, so an item that contains another key is also parsed as that
		        		// key.
		        		int x = i+1;
		        		int j = 0;
		        		boolean checking = true;
		        		
		        		while(checking) {
		        			if(x < lineNumber && lines[x].contains(" - ") == true) {
		        				// Four characters are cut from each join command but three from
		        				// each disabled password, so each list's indentation in the file
		        				// must match its width. More than 50 items overflows the array and
		        				// stops parsing.
		        				joinCommands[j] = lines[x].substring(4);
				        		numberOfJoinCommands++;
		        				x++;
		        				j++;
		        			} else {
		        				checking = false;
		        			}
		        		}
		        		
 		        	} else if(lines[i].contains("disabledPasswords:") == true) {

		        		int x = i+1;
		        		int j = 0;
		        		boolean checking = true;
		        		
		        		while(checking) {
		        			if(x < lineNumber && lines[x].contains(" - ") == true) {
		        				disabledPasswords[j] = lines[x].substring(3);
		        				x++;
		        				j++;
		        			} else {
		        				checking = false;
		        			}
		        		}
		        		
		        	}
		        }
		        
		    } catch (Exception e) { System.out.println(e); }
		
	}
	
	// Reload Command
		@SuppressWarnings("unused")
		public void reload() {
				
		    File fileLocation = new File("plugins\\SmartLogin\\config.yml");
			
		    // Used in reading.
			int lineNumber = 0;
			String lineText;
			
			// The lines array from the constructor is reused. Entries past the new line count stay
			// stale but are never read.
			try {
		            
				// Creating new scanner that starts scanning the file passed into it in the parameter.
		        Scanner scn = new Scanner(fileLocation);
		            
		        // While loop used as long as the file is readable and has not ended.
		        while (scn.hasNext()) {
		            
		        	// Saves current line to the variable as a string.
		            lineText = scn.nextLine();
		            
		            // Saves the current line to the lines array.
		            lines[lineNumber] = lineText;
		            
		            lineNumber++; // Lines counter + 1.
		            
		        }
		            
		        scn.close(); // Closes the scanner.
		        
		        // Empty the lists and the counter before they are read again.
		        joinCommands = new String[50];
		        // Only the two lists and the counter are reset. The scalar values and
		        // pleaseNoteMessage keep their previous values when their key is gone from the
		        // file. The reset runs after reading, so a missing file or one over 1000 lines
		        // leaves all old settings in place.
		        disabledPasswords = new String[50];
		        numberOfJoinCommands = 0;
		        
		        // Make for loop for reading and setting the data of the configuration file.
		        for(int i = 0; i < lineNumber; i++) {
		        	if(lines[i].contains("forceRegister:") == true) {
		        		forceRegister = Boolean.parseBoolean(lines[i].substring(15));
		        	} else if(lines[i].contains("attemptsUntilKick:") == true) {
		        		attemptsUntilKick = Integer.parseInt(lines[i].substring(19));
		        	} else if(lines[i].contains("minimumLength:") == true) {
		        		minimumLength = Integer.parseInt(lines[i].substring(15));
		        	} else if(lines[i].contains("maximumLength:") == true) {
		        		maximumLength = Integer.parseInt(lines[i].substring(15));
		        	} else if(lines[i].contains("pleaseNoteMessage:") == true) {
		        		
		        		// Lines of the message are separated by '#'.
		        		pleaseNoteMessage = lines[i].substring(19).split("#");
		        		
		        	} else if(lines[i].contains("joinCommands:") == true) {
		        		
		        		int x = i+1;
		        		int j = 0;
		        		boolean checking = true;
		        		
		        		while(checking) {
		        			if(x < lineNumber && lines[x].contains(" - ") == true) {
		        				joinCommands[j] = lines[x].substring(4);
				        		numberOfJoinCommands++;
		        				x++;
		        				j++;
		        			} else {
		        				checking = false;
		        			}
		        		}
		        		
 		        	} else if(lines[i].contains("disabledPasswords:") == true) {

		        		int x = i+1;
		        		int j = 0;
		        		boolean checking = true;
		        		
		        		while(checking) {
		        			if(x < lineNumber && lines[x].contains(" - ") == true) {
		        				disabledPasswords[j] = lines[x].substring(3);
		        				x++;
		        				j++;
		        			} else {
		        				checking = false;
		        			}
		        		}
		        		
		        	}
		        }
		        
		    } catch (Exception e) { System.out.println(e); }
		
	}
		
	// Getters
	public String[] getLines() { return lines; }
	/**
	 * These return the arrays themselves. reload() replaces joinCommands and disabledPasswords
	 * with new arrays, so anyone holding the old ones keeps the old contents until they fetch
	 * again.
	 */
	public String[] getJoinCommands() { return joinCommands; }
	public String[] getDisabledPasswords() { return disabledPasswords; }
	public boolean getForceRegister() { return forceRegister; }
	public String[] getPleaseNoteMessage() { return pleaseNoteMessage; }
	public int getMinimumLength() { return minimumLength; }
	public int getMaximumLength() { return maximumLength; }
	public int getAttemptsUntilKick() { return attemptsUntilKick; }
	
}
