// Stand-in for the server (see README.md): an item that stands in an inventory.
package org.bukkit.craftbukkit.v1_13_R2.inventory;

import net.minecraft.server.v1_13_R2.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftItemStack extends ItemStack {
	public CraftItemStack(Material type) {
		super(type);
	}

	/**
	 * The tag is copied deeply, so the item itself changes only through setItemMeta.
	 */
	public static net.minecraft.server.v1_13_R2.ItemStack asNMSCopy(ItemStack original) {
		NBTTagCompound tag = original.getItemMeta().getTag();
		if (tag != null)
			tag = tag.clone();
		return new net.minecraft.server.v1_13_R2.ItemStack(original.getType(), tag);
	}

	public static ItemStack asBukkitCopy(net.minecraft.server.v1_13_R2.ItemStack original) {
		ItemStack copy = new ItemStack(original.getType());
		copy.setItemMeta(new ItemMeta(original.getTag()));
		return copy;
	}
}
