// Stand-in for the server's API (see README.md): the held item is a CraftItemStack that stands in the inventory.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;

public class PlayerInventory {
	private ItemStack mainHand = new CraftItemStack(Material.AIR);

	public ItemStack getItemInMainHand() {
		return mainHand;
	}

	public void setItemInMainHand(ItemStack item) {
		mainHand = new CraftItemStack(item.getType());
		mainHand.setItemMeta(item.getItemMeta());
	}
}
