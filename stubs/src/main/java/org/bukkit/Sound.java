// Stand-in for the Bukkit API's Sound, with the sounds SmartLogin plays.
package org.bukkit;

public enum Sound { ENTITY_VILLAGER_NO, ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_PLING }
