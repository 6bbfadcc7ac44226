/*
 * Runs the SmartLogin plugin end to end on ConsoleServer and checks what it prints and writes.
 * Before each test, the config and accounts files are deleted, so enabling writes the defaults
 * again, and System.out is sent into a buffer. type() clears that buffer and feeds lines to
 * server.handle. It also fails the test if a listener threw. enter() and register() build on
 * type() to press keypad slots, and tests that edit the config take effect only after typing
 * "smartlogin reload" or enabling again.
 */
package me.telvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ConsoleServer;

// Each test starts SmartLogin on the console server with fresh files, as a server does, and plays a job through
// typed lines. Cooldowns and accounts outlive a server in one run, so each test has a player name of its own.
public class SmartLoginTest {

	/**
	 * Paths relative to the working folder; the tests read and edit these files, so they must be
	 * where SmartLogin keeps its config and accounts.
	 */
	private static final File CONFIG = new File("plugins\\SmartLogin\\config.yml");
	private static final File ACCOUNTS = new File("plugins\\SmartLogin\\accounts.yml");
	/**
	 * Slot of each keypad digit, indexed by the digit: '1' is slot 12, '5' is slot 22 and '0' is
	 * slot 40.
	 */
	private static final int[] DIGIT_SLOTS = { 40, 12, 13, 14, 21, 22, 23, 30, 31, 32 };
	/**
	 * Static, so it keeps counting across the new instance JUnit makes for each test; the first
	 * test gets player1, the next player2.
	 */
	private static int players = 0;

	/**
	 * Taken when the instance is made, before start() redirects output, so stop() can put back the
	 * real stream.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private ConsoleServer server;
	private String name;

	@Before
	public void start() throws Exception {
		// delete() returns false when the file is absent, which is ignored; either way enable()
		// then finds no files and writes the defaults.
		CONFIG.delete();
		ACCOUNTS.delete();
		// Autoflush pushes each println into the buffer at once; UTF-8 matches how type() decodes
		// it.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		name = "player" + ++players;
		// The constructor registers this server with Bukkit.setServer, and the plugin reads it
		// when created, so the server must exist before enable().
		server = new ConsoleServer();
		server.enable(getClass().getClassLoader());
	}

	@After
	public void stop() { System.setOut(stdout); }

	// Types the lines, with NAME standing for this test's player, and returns what the server printed,
	// which must hold no error from SmartLogin's listener.
	private String type(String... lines) {
		// Clearing first means the result holds only what these lines printed.
		console.reset();
		for (String line : lines) {
			server.handle(line.replace("NAME", name));
		}
		String out = console.toString(StandardCharsets.UTF_8);
		// The "Could not pass" line is what PluginManager prints when a listener throws; the whole
		// output becomes the failure message.
		assertFalse(out, out.contains("Could not pass"));
		return out;
	}

	// Types the digits on the keypad menu the player has open, then proceeds.
	private String enter(String digits) {
		String out = "";
		for (char digit : digits.toCharArray()) {
			// digit - '0' picks the slot: "2456" clicks 13, 21, 22 and 23. An empty string clicks
			// only the proceed slot.
			out += type("click NAME " + DIGIT_SLOTS[digit - '0']);
		}
		return out + type("click NAME 53");
	}

	private String register(String password) {
		// Moving before logging in opens the register menu, which enter() then types into.
		type("join NAME", "move NAME");
		return enter(password);
	}

	private void setConfig(String key, String value) throws IOException {
		// The regex dot stops at a line end, so only that setting's value changes: "minimumLength:
		// 4" becomes "minimumLength: 6".
		Files.writeString(CONFIG.toPath(), Files.readString(CONFIG.toPath()).replaceAll(key + ": .*", key + ": " + value));
	}

	@Test
	public void startWritesDefaultFilesAndKeepsThemOnRestart() throws Exception {
		// No type() call has cleared the buffer yet, so it still holds what enable() printed in
		// start().
		assertEquals("[SmartLogin] Smart Login was successfully enabled!\n", console.toString());
		String config = Files.readString(CONFIG.toPath());
		for (String setting : new String[] { "forceRegister: true", "attemptsUntilKick: 3", "cooldownTimer: 300", "minimumLength: 4", "maximumLength: 16", "joinCommands:\n - /spawn", "disabledPasswords:\n - 1234\n - 0000" }) {
			assertTrue(setting, config.contains(setting));
		}
		assertEquals(5, Files.readAllLines(ACCOUNTS.toPath()).size());
		register("2456");
		setConfig("minimumLength", "6");
		setConfig("attemptsUntilKick", "three");
		// Enabling over existing files with a bad number reports the error, but the edited config
		// and the account are kept, not overwritten with defaults.
		new ConsoleServer().enable(getClass().getClassLoader());
		assertTrue(console.toString().contains("NumberFormatException: For input string: \"three\""));
		assertTrue(Files.readString(CONFIG.toPath()).contains("minimumLength: 6"));
		assertTrue(Files.readString(ACCOUNTS.toPath()).contains(" - Username: " + name));
	}

	@Test
	public void playersOnlineWhenEnabledCountAsLoggedIn() throws Exception {
		// This server has no plugin yet, so the join reaches no listener; the player is already
		// online when SmartLogin is enabled.
		server = new ConsoleServer();
		type("join NAME");
		server.enable(getClass().getClassLoader());
		assertEquals(name + " moved\n<" + name + "> hi\n", type("move NAME", "chat NAME hi"));
	}

	@Test
	public void joinRunsJoinCommandsAndPutsPlayerInSpectator() {
		String out = type("join NAME");
		assertTrue(out.contains("[" + name + "] runs command: /spawn"));
		assertTrue(out.contains("[" + name + "] game mode: SPECTATOR"));
	}

	@Test
	public void withoutForceRegisterUnregisteredPlayersAreLeftAlone() throws IOException {
		setConfig("forceRegister", "false");
		type("smartlogin reload");
		// Only the server's own lines appear: no message, menu or game-mode change from
		// SmartLogin.
		assertEquals(name + " joined the game\n" + name + " moved\n<" + name + "> hi\n", type("join NAME", "move NAME", "chat NAME hi"));
	}

	@Test
	public void registerWritesNumberedAccountLogsInAndGivesBackGameMode() throws IOException {
		String out = register("2456");
		assertTrue(out.contains("[" + name + "] title: Success! / You have created an account for " + name + "!"));
		assertTrue(out.contains("[" + name + "] game mode: SURVIVAL"));
		// Accounts are keyed by a quoted number, starting at '1' for the first one written.
		assertTrue(Files.readString(ACCOUNTS.toPath()).endsWith("\n'1':\n - Username: " + name + "\n - Password: 2456\n"));
		assertEquals(name + " moved\n", type("move NAME"));
		for (int account = 2; account <= 5; account++) {
			// Each new name registers a new account, so after four more the last key is '5' and
			// name holds the fifth player.
			name = "player" + ++players;
			register("2456");
		}
		assertTrue(Files.readString(ACCOUNTS.toPath()).endsWith("\n'5':\n - Username: " + name + "\n - Password: 2456\n"));
	}

	@Test
	public void deleteKeyRemovesLastDigitOrClosesEmptyMenu() {
		// Slot 13 types 2 and slot 14 types 3; slot 41 deletes the 3.
		type("join NAME", "move NAME", "click NAME 13", "click NAME 14", "click NAME 41");
		assertTrue(type("look NAME").contains("Password: '2'"));
		// This delete removes the 2, so the menu stays open with nothing typed.
		assertFalse(type("click NAME 41").contains("closes inventory"));
		assertTrue(type("click NAME 41").contains("[" + name + "] closes inventory: Register: Enter in a Password."));
	}

	@Test
	public void proceedRefusesEmptyShortLongAndDisabledPasswords() throws IOException {
		type("join NAME");
		// Empty, three digits (below 4), seventeen digits (above 16), and 1234 from
		// disabledPasswords.
		for (String password : new String[] { "", "245", "24562456245624562", "1234" }) {
			type("move NAME");
			String out = enter(password);
			assertTrue(password, out.contains("sound: ENTITY_VILLAGER_NO"));
			assertFalse(password, out.contains("Success!"));
		}
		// Still the default file's line count, so no account was written.
		assertEquals(5, Files.readAllLines(ACCOUNTS.toPath()).size());
	}

	@Test
	public void loginMenuShowsTipAndRightPasswordLogsIn() {
		register("2456");
		String out = type("quit NAME", "join NAME", "move NAME");
		assertTrue(out.contains("Please login to your account!"));
		assertTrue(out.contains("opens inventory: Login: Enter in your Password."));
		out = type("look NAME");
		assertTrue(out.contains("**** (4)"));
		assertTrue(out.contains("please visit this website for assistance:"));
		out = enter("2456");
		assertTrue(out.contains("You have been logged in to " + name + "'s account!"));
		assertTrue(out.contains("game mode: SURVIVAL"));
		assertEquals(name + " moved\n", type("move NAME"));
	}

	@Test
	public void wrongPasswordsKickAtAttemptsUntilKickAndBlockRejoining() {
		register("2456");
		type("quit NAME", "join NAME", "move NAME");
		// Default attemptsUntilKick is 3: two wrong tries pass without a kick.
		assertFalse(enter("1111").contains("kicked"));
		assertFalse(enter("1111").contains("kicked"));
		String out = enter("1111");
		// Default cooldownTimer of 300 seconds is shown as 5 minutes.
		assertTrue(out.contains("kicked: [SmartLogin] / You were kicked because you entered in the wrong password 3 times! / Please wait 5 minutes to retry."));
		assertTrue(out.contains(name + " left the game"));
		// Rejoining during the cooldown gets the ban message instead of play.
		assertTrue(type("join NAME").contains("You are temporarily banned from entering the server because of too many failed login attempts! / Please wait "));
	}

	@Test
	public void timerLiftsCooldownAfterCooldownTimer() throws Exception {
		setConfig("cooldownTimer", "1");
		setConfig("attemptsUntilKick", "1");
		type("smartlogin reload");
		register("2456");
		type("quit NAME", "join NAME", "move NAME");
		// With one attempt and a 1-second cooldown, the wording becomes "once" and "1 second".
		assertTrue(enter("1111").contains("wrong password once! / Please wait 1 second to retry."));
		assertTrue(type("join NAME").contains("kicked"));
		// Lets the 1-second cooldown pass in wall time; the 20 ticks then run any timer task due
		// within a second, since ConsoleServer runs timers only in tick().
		Thread.sleep(1100);
		for (int tick = 0; tick < 20; tick++) {
			server.tick();
		}
		assertFalse(type("join NAME").contains("kicked"));
	}

	@Test
	public void untilLoggedInMoveChatAndCommandsAreCancelledAndMenuOpens() {
		type("join NAME");
		// A line of a player's name then "/..." is read by handle() as that player's command.
		for (String line : new String[] { "move NAME", "chat NAME hi", "NAME /spawn" }) {
			type(line);
			server.tick(); // Chat opens the menu on the server's main thread, at its next tick.
			// Read directly rather than through type(), so it also holds what tick() printed since
			// the last reset.
			String out = console.toString(StandardCharsets.UTF_8);
			assertTrue(line, out.contains("[" + name + "] message: [SmartLogin] Please register an account!\n[" + name + "] opens inventory: Register"));
			// Each cancelled event leaves out its usual line: no "moved", no chat line, no
			// "Unknown command".
			assertFalse(line, out.contains(" moved") || out.contains("<" + name + ">") || out.contains("Unknown command"));
		}
		enter("2456");
		// Once logged in the command is not cancelled, and ConsoleServer, having no commands,
		// reports it unknown.
		assertTrue(type("NAME /spawn").contains("Unknown command"));
	}

	@Test
	public void registerCommand() throws IOException {
		setConfig("forceRegister", "false");
		type("smartlogin reload");
		assertTrue(type("join NAME", "NAME /register").contains("You do not have permission to use this command!"));
		// Operators get every permission from ConsolePlayer.hasPermission.
		String out = type("op NAME", "NAME /register");
		assertTrue(out.contains("You are now registering an account!"));
		assertTrue(out.contains("opens inventory: Register"));
		enter("2456");
		assertTrue(type("NAME /register").contains("You have already registered an account!"));
		// Rejoining makes a new ConsolePlayer, which is not an operator, so op is typed again.
		out = type("quit NAME", "join NAME", "op NAME", "NAME /register");
		assertTrue(out.contains("There has already been an account registered with this username!"));
		assertTrue(out.contains("opens inventory: Login"));
	}

	@Test
	public void reloadFromPlayerOrConsoleGivesOnlinePlayersNewSettings() throws IOException {
		type("join NAME");
		assertTrue(type("NAME /smartlogin reload").contains("You do not have permission to use this command!"));
		setConfig("minimumLength", "5");
		assertTrue(type("op NAME", "NAME /smartlogin reload").contains("[" + name + "] message: [SmartLogin] Configuration reloaded!"));
		type("move NAME");
		// After reload, a length of 5 refuses the 4-digit password on the menu already in play.
		assertTrue(enter("2456").contains("ENTITY_VILLAGER_NO"));
		setConfig("minimumLength", "4");
		Files.writeString(CONFIG.toPath(), Files.readString(CONFIG.toPath()).replace("\n - 0000", ""));
		// From the console, the reload answer goes only to the plugin's logger line.
		assertEquals("[SmartLogin] Configuration reloaded!\n", type("smartlogin reload"));
		type("move NAME");
		assertTrue(enter("0000").contains("Success!"));
		setConfig("attemptsUntilKick", "three");
		// The error is printed yet type()'s check passes, so it does not come from a listener
		// throwing.
		assertTrue(type("smartlogin reload").contains("NumberFormatException"));
	}

	@Test
	public void quitGivesBackGameMode() {
		type("join NAME");
		// ConsoleServer prints the leaving line before SmartLogin sees the quit, which then
		// restores SURVIVAL from SPECTATOR.
		assertEquals(name + " left the game\n[" + name + "] game mode: SURVIVAL\n", type("quit NAME"));
	}
}
