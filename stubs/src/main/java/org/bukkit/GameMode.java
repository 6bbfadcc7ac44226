// Stand-in for the Bukkit API's GameMode, with the modes SmartLogin uses.
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }
