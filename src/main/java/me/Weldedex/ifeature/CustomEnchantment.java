package me.Weldedex.ifeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.v1_13_R2.NBTTagCompound;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Stores the chosen level as an int under "level" in this feature's own compound.
 */
public abstract class CustomEnchantment extends ItemFeature {// Abstract class
																// for
																// implementing
																// custom
																// enchantments
	public abstract boolean isValidLevel(int level);// Method for determining whether
														// the specified
														// enchantment level is
														// valid.

	public CustomEnchantment() {
		// getSuggestedLevels runs during construction, before subclass fields are set, so it must
		// not depend on subclass instance state.
		List<String> l = new ArrayList<String>();
		for (int i : getLevels())
			l.add(Integer.toString(i));
		levels = Collections.unmodifiableList(l);
	}

	public static final int defaultLevels[] = new int[] { 1, 2, 3, 4, 5 };// Suggested
																			// level
																			// range
																			// if
																			// left
																			// untouched.

	public abstract int[] getSuggestedLevels();// Return the specific level range
												// of your custom enchantment.

	private final int[] getLevels() {
		int[] suggested = getSuggestedLevels();
		// A null result falls back to defaultLevels, which is 1 to 5.
		return suggested == null ? defaultLevels : suggested;
	}

	/**
	 * Strips the brackets from the printed array for messages: "[1, 2, 3]" becomes "1, 2, 3".
	 */
	private final String levelsList = Arrays.toString(getLevels());// Little
																	// level
																	// list
																	// visualizer
																	// thingy.

	private final String levelsText = levelsList.substring(1, levelsList.length() - 1);

	@Override
	protected final void onApply(Player applier, ItemStack item, String[] args) throws ItemFeatureException {
		switch (args.length) {
		case 0:
			throw new ItemFeatureException("&cUsage&4:&f /ifeatures set " + this.getName() + " <level>");
		default:
			// Built once and thrown both for a non-number and for a level that isValidLevel
			// rejects.
			ItemFeatureException invalidLevel = new ItemFeatureException(
					t("&r&f") + args[0] + t("&c is not a valid level. Valid levels are &f&r" + levelsText));
			try {
				// Only the first argument is read, and any further arguments are ignored.
				int level = Integer.parseInt(args[0]);
				if (!isValidLevel(level))
					throw invalidLevel;
				super.edit(item, (tag) -> {
					tag.setInt("level", level);
				});
			} catch (NumberFormatException n) {
				throw invalidLevel;
			} // Level successfully set!
			break;
		}
	}

	private static final List<String> emptyList = Collections.unmodifiableList(new ArrayList<String>());
	private final List<String> levels;

	@Override
	protected final List<String> onTabComplete(Player applier, ItemStack inMainHand, String[] args) {
		switch (args.length) {
		case 1:
			return levels;
		default:
			return emptyList;
		}
	}

	public final int getLevel(ItemStack item) {
		// Starts at 0, so an item with no stored integer level reports level 0.
		ObjectHolder<Integer> val = new ObjectHolder<Integer>(0);
		super.edit(item, (NBTTagCompound tag) -> {
			// NBT type 3 is an int, so a "level" value stored as another type is ignored.
			if (tag.hasKeyOfType("level", 3))// If level exists and is an integer
				val.obj = tag.getInt("level");// Set level
		});
		return val.obj;
	}// Get the current level

	public static final String t(String t) {
		return ChatColor.translateAlternateColorCodes('&', t);
	}// For messages

	/**
	 * Lets a lambda hand back a value, because the local variables it captures must be effectively
	 * final.
	 */
	static class ObjectHolder<T> {// Small utility class for wrapping
									// around objects.
		public ObjectHolder(T obj) {
			this.obj = obj;
		}

		public T obj;
	}
}
