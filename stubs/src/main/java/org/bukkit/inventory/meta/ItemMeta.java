// Stand-in for the server's API (see README.md): carries an item's NBT tag, null when it has none.
package org.bukkit.inventory.meta;

import net.minecraft.server.v1_13_R2.NBTTagCompound;

public class ItemMeta {
	private final NBTTagCompound tag;

	public ItemMeta(NBTTagCompound tag) {
		this.tag = tag;
	}

	public NBTTagCompound getTag() {
		return tag;
	}
}
