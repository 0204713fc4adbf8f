package me.Weldedex.ifeature;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import me.Weldedex.ejil.Loader;

import net.minecraft.server.v1_13_R2.NBTTagCompound;

import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public abstract class ItemFeature implements Listener {// Simple benefit can be added to an item that gives special abilities or some extra functionality without necessarily enchanting the item or changing lore.
	public abstract boolean isValid(ItemStack stack);// Return true if it should be able to be applied to the specified item.

	protected abstract void onApply(Player applier, ItemStack is, String[] args) throws ItemFeatureException;// Called to modify the specified item based on the specified arguments.

	protected List<String> onTabComplete(Player applier, ItemStack inMainHand, String[] args) {
		return null;
	}// Simple completion function. Override me for tab completion!

	/**
	 * The name is used as the NBT key and as the command argument, so it must be stable and not
	 * null.
	 */
	public abstract String getName();// The name MUST NOT CONTAIN COLORS.

	public abstract String getDescription();// Remember, colors may be used here.

	protected void onEnable() {
	}

	protected void onDisable() {
	}

	protected final File getDataFolder() {
		return dataFolder;
	}

	protected final ItemFeaturesPlugin getPlugin() {
		return plugin;
	}

	/**
	 * True only when the plugin compound holds a compound (NBT type 10) named after this feature.
	 * A missing tag anywhere along the way shows up as a NullPointerException and reads as false.
	 */
	protected final boolean isOn(ItemStack i) {
		try {
			return CraftItemStack.asNMSCopy(i).getTag().getCompound(ItemFeaturesPlugin.key).hasKeyOfType(this.getName(), 10);
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Creates the plugin compound and this feature's compound if absent, then passes the feature's
	 * compound to the consumer and writes the tag back to the item.
	 */
	protected final void edit(ItemStack item, Consumer<NBTTagCompound> consumer) {
		if (item == null | consumer == null)
			return;
		net.minecraft.server.v1_13_R2.ItemStack notchStack = CraftItemStack.asNMSCopy(item);
		NBTTagCompound tag = notchStack.getOrCreateTag();
		if (!tag.hasKeyOfType(ItemFeaturesPlugin.key, 10))
			tag.set(ItemFeaturesPlugin.key, new NBTTagCompound());
		NBTTagCompound ifeatures = tag.getCompound(ItemFeaturesPlugin.key);
		if (!ifeatures.hasKeyOfType(this.getName(), 10))
			ifeatures.set(this.getName(), new NBTTagCompound());
		consumer.accept(ifeatures.getCompound(this.getName()));
		item.setItemMeta(CraftItemStack.asBukkitCopy(notchStack).getItemMeta());
	}

	// END OF METHODS TO BE USED IN CONCRETE SUBCLASSES.
	final void enable(ItemFeaturesPlugin pl, File dataFolder, Loader l) {
		this.plugin = pl;
		this.dataFolder = dataFolder;
		this.loader = l;
		pl.getServer().getPluginManager().registerEvents(this, pl);
		onEnable();
	}

	final void disable() throws IOException {
		// onDisable runs before the jar's loader is closed, so it can still reach classes from the
		// jar.
		onDisable();
		HandlerList.unregisterAll(this);
		loader.close();
		loader = null;
	}

	/**
	 * Same string as ItemFeaturesPlugin.key, which names the top-level NBT compound.
	 */
	public final static String key = "ItemFeatures";
	private ItemFeaturesPlugin plugin;
	private File dataFolder;
	private Loader loader;
}
