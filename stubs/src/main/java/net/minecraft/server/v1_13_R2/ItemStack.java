// Stand-in for the server (see README.md): an item as the server holds it, with its NBT tag.
package net.minecraft.server.v1_13_R2;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	private NBTTagCompound tag;

	public ItemStack(Material type, NBTTagCompound tag) {
		this.type = type;
		this.tag = tag;
	}

	public Material getType() {
		return type;
	}

	public boolean hasTag() {
		return tag != null;
	}

	public NBTTagCompound getTag() {
		return tag;
	}

	public NBTTagCompound getOrCreateTag() {
		if (tag == null)
			tag = new NBTTagCompound();
		return tag;
	}
}
