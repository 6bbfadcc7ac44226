// Stand-in for the Bukkit API's Material, with the items SmartLogin's menus show.
package org.bukkit;

public enum Material { STONE_BUTTON, BARRIER, PAPER, STICK, ARROW }
