// Stand-in for the Bukkit API's ItemStack: an item and its meta. Like Bukkit, it hands out and takes copies of the meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private final Material type;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) { this.type = type; }
	public ItemStack(ItemStack item) { this(item.type); meta = item.getItemMeta(); }

	public Material getType() { return type; }
	public ItemMeta getItemMeta() { return new ItemMeta(meta); }
	public void setItemMeta(ItemMeta itemMeta) { meta = new ItemMeta(itemMeta); }
}
