// Stand-in for the Bukkit API's Inventory: a titled menu of slots, each holding a copy of the item put there.
package org.bukkit.inventory;

public class Inventory {

	private final ItemStack[] items;
	private final String title;

	public Inventory(int size, String title) {
		items = new ItemStack[size];
		this.title = title;
	}

	public void setItem(int slot, ItemStack item) { items[slot] = item == null ? null : new ItemStack(item); }
	public ItemStack getItem(int slot) { return items[slot]; }
	public int getSize() { return items.length; }
	public String getTitle() { return title; }
}
