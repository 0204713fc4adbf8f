/*
 * Bukkit plugin that loads item features from jars in its "features" folder and serves the
 * "ifeatures" command with view, list, reload, set and remove. Each jar names its ItemFeature
 * class in a "main" resource. Each loaded feature gets its own data folder and keeps its jar
 * loader until disable closes it. Features store their data on an item's NBT tag, under one plugin
 * compound that holds a sub-compound per feature name. loadedFeatures is shared by every command
 * and stays null until loading first succeeds.
 */
package me.Weldedex.ifeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import me.Weldedex.ejil.Loader;

import net.minecraft.server.v1_13_R2.NBTTagCompound;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ItemFeaturesPlugin extends JavaPlugin {
	/**
	 * Name of the top-level compound in an item's tag that holds one compound per feature name.
	 */
	public final static String key = "ItemFeatures";

	public static void main(String[] args) {
		// Prints "[]": copying from index 2 to 2 of a two-element array gives an empty array, as
		// set does when no level is typed.
		System.out.println(Arrays.asList(Arrays.copyOfRange(new String[]{"set", "<featurename>"}, 2, 2)));
	}

	public ItemFeaturesPlugin() {
	}

	/**
	 * Each byte becomes one char with the same code, so multi-byte UTF-8 text is not decoded.
	 */
	public static String read(InputStream is) throws IOException {
		StringBuilder build = new StringBuilder();
		int next = is.read();
		while (next != -1) {
			build.append((char) next);
			next = is.read();
		}
		return build.toString();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onEnable() {
		PluginCommand command = getCommand("ifeatures");
		command.setPermissionMessage(ChatColor.translateAlternateColorCodes('&', "&cYou do not have permission to use command.&r"));
		try (InputStream usage = getResource("usage.txt")) {
			// Carriage returns are stripped so CRLF files give plain newlines; any failure is
			// printed and the usage is left as it was.
			command.setUsage(ChatColor.translateAlternateColorCodes('&', ItemFeaturesPlugin.read(usage).replace("\r", "")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// On failure the warning is logged and loadedFeatures keeps its previous value, null
			// on first enable.
			loadedFeatures = loadFeatures();
		} catch (Exception c) {
			this.getLogger().log(Level.WARNING, "Failed to load featurements: ", c);
		}
	}

	@Override
	public void onDisable() {
		// Null when loading never succeeded, so there is nothing to disable.
		if (loadedFeatures != null) {
			for (ItemFeature feature : loadedFeatures) {
				try {
					feature.disable();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.saveConfig();
	}

	public final void reloadFeatures() {
		// Disabling first unregisters each feature's listeners and closes its jar loader before
		// new loaders are made for the same files.
		if (loadedFeatures != null) {
			for (ItemFeature feature : loadedFeatures) {
				try {
					feature.disable();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			loadedFeatures = loadFeatures();
		} catch (Exception e) {
			this.getLogger().log(Level.WARNING, "Failed to load featurements:", e);
		}
	}

	File mkDirs() {
		// mkdirs' result is ignored; an existing folder is simply returned.
		File f = new File(this.getDataFolder(), "features");
		f.mkdirs();
		return f;
	}

	final void sendColor(CommandSender sender, String message) {
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(final CommandSender sender, final Command cmd, final String alias, final String[] args) {
		// Set only by "set", so the shared checks after the fall-through into "remove" can branch
		// on it.
		boolean addFeature = false;
		// Returning false makes Bukkit send the command's usage text.
		if (args.length < 1)
			return false;
		switch (args[0].toLowerCase()) {
		case "view":
			if (!(sender instanceof Player)) {
				sendColor(sender, "&cYou must be a player to use this command.&r");
				return true;
			}
			Player player = (Player) sender;
			ItemStack inHand = player.getInventory().getItemInMainHand();
			for (ItemFeature loadedFeature : this.loadedFeatures)
				if (loadedFeature.isOn(inHand))
					try {
						// edit is used only to reach the feature's compound, which isOn already
						// showed to exist; its contents are printed as text.
						loadedFeature.edit(inHand, (NBTTagCompound c) -> {
							sendColor(sender, "&f&l" + loadedFeature.getName() + "&r: &7" + c.asString() + "&r");
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
			return true;
		case "reload":
			this.reloadFeatures();
			sendColor(sender, "&aPlugin reloaded.&r");
			return true;
		case "list":
			if (loadedFeatures == null) {
				sender.sendMessage("There are no features loaded.");
				return true;
			}
			for (ItemFeature loaded : loadedFeatures) {
				// A feature class that doesn't implement getDescription raises AbstractMethodError
				// when called; it is then listed by name alone.
				String desc = "";
				try {
					String ldesc = loaded.getDescription();
					if (ldesc != null)
						desc = "&7:&r " + ldesc;
				} catch (AbstractMethodError e) {
				}
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', loaded.getName() + desc));
			}
			return true;
		case "set":
			// No break: "set" falls through into the "remove" checks.
			addFeature = true;
			// "set" and "remove" share the checks below
		case "remove":
			if (!(sender instanceof Player)) {
				sendColor(sender, "&cYou must be a player to use this command&r");
				return true;
			}
			// A feature name is required for both "set" and "remove".
			if (args.length < 2)
				return false;
			ItemFeature specified = this.getFeature(args[1]);
			if (specified == null) {
				sendColor(sender, "&cThat feature was not found.&r");
				return true;
			}
			player = (Player) sender;
			inHand = player.getInventory().getItemInMainHand();
			if (inHand.getType() == Material.AIR) {
				sendColor(sender, "&cYou must be holding an item in your hand.&r");
				return true;
			}
			if (addFeature) {
				if (!specified.isValid(inHand)) {
					sendColor(sender, "The specified feature is not valid for the item in your hand.&r");
					return true;
				}
				try {
					// Passes the words after the feature name, e.g. "set sharp 3" gives ["3"] and
					// "set sharp" gives an empty array.
					this.set(player, inHand, specified, Arrays.copyOfRange(args, 2, args.length));
				} catch (Exception e) {
					// The message was color-translated when the exception was built, so it is sent
					// as is.
					if (e instanceof ItemFeatureException)
						sender.sendMessage(e.getMessage());
					else {
						e.printStackTrace();
						sendColor(sender, "&cAn error has occured.&r");
					}
					return true;
				}
				sendColor(sender, "&aThe specified feature has been applied to the item in your hand.&r");
			} else {
				this.delFeature(inHand, specified);
				sendColor(sender, "&aThe specified feature has been removed from the item in your hand.&r");
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Suggestions are not filtered by what the player has typed; Bukkit's handling of the returned
	 * list decides what is shown.
	 */
	public final List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
		switch (args.length) {
		case 0:
			return null;
		case 1:
			List<String> usage = new ArrayList<String>();
			usage.add("set");
			usage.add("list");
			usage.add("reload");
			usage.add("view");
			usage.add("remove");
			return usage;
		case 2:
			switch (args[0].toLowerCase()) {
			case "set":
				if (sender instanceof Player)
					return featuresList();
				return new ArrayList<String>();
			case "remove":
				// Only names of features whose compound is on the held item are offered for
				// removal.
				if (sender instanceof Player) {
					List<String> onItem = new ArrayList<String>();
					ItemStack item = ((Player) sender).getInventory().getItemInMainHand();
					for (ItemFeature feature : loadedFeatures)
						if (feature.isOn(item))
							onItem.add(feature.getName());
					return onItem;
				}
				return new ArrayList<String>();
			default:
				return new ArrayList<String>();
			}
		case 3:
			switch (args[0].toLowerCase()) {
			case "set":
				if (!(sender instanceof Player))
					return new ArrayList<String>();
				Player player = (Player) sender;
				ItemFeature feature = null;
				for (ItemFeature candidate : loadedFeatures) {
					// Lookup is case-sensitive, like getFeature.
					if (candidate.getName().equals(args[1])) {
						feature = candidate;
						break;
					}
				}
				if (feature == null)
					return new ArrayList<String>();
				try {
					// The feature sees only the words after its name, e.g. "set sharp 2" gives
					// ["2"].
					List<String> list = feature.onTabComplete(player, player.getInventory().getItemInMainHand(), Arrays.copyOfRange(args, 2, args.length));
					return list == null ? new ArrayList<String>() : list;
				} catch (Exception e) {
					// No return here: after a failure the case falls through to the inner default
					// and returns an empty list.
					e.printStackTrace();
				}
			default:
				return new ArrayList<String>();
			}
		default:
			return new ArrayList<String>();
		}
	}// returns list of possible args

	public final List<String> featuresList() {
		List<String> list = new ArrayList<String>();
		for (ItemFeature feature : loadedFeatures)
			list.add(feature.getName());
		return list;
	}

	@SuppressWarnings("deprecation")
	final List<ItemFeature> loadFeatures() throws ClassNotFoundException, IOException {
		List<ItemFeature> features = new ArrayList<ItemFeature>();
		File featuresFolder = this.mkDirs();
		this.getLogger().log(Level.INFO, "Loading Features");
		// The plugin's class loader is the parent, so feature jars can see the plugin's and the
		// server's classes.
		ClassLoader loader = this.getClassLoader();
		for (File featureFile : featuresFolder.listFiles()) {
			try {
				// A file without the .jar suffix makes the Loader constructor throw; the outer
				// catch prints it and the next file is tried.
				if (!featureFile.isDirectory()) {// Prevent subdirectories from
												// being loaded
					Loader ldr = new Loader(featureFile, loader);
					// Decoded with the platform charset; surrounding white space, such as a trailing
					// newline, is trimmed from the class name.
					String main = new String(ldr.read("main")).trim();
					ItemFeature feature = null;
					try {
						// A class that isn't an ItemFeature fails with ClassCastException at this
						// assignment, so its loader is closed and it is skipped.
						feature = ldr.load(main);
						if (feature.getName() == null) {
							this.getLogger().log(Level.WARNING, "Failed to load the feature \"" + featureFile.getName() + "\": Feature name cannot be null!");
							ldr.close();
							continue;
						}
					} catch (Exception | NoClassDefFoundError e) {
						this.getLogger().log(Level.WARNING, "Failed to load the feature \"" + featureFile.getName() + "\":", e);
						ldr.close();
						continue;
					}
					// Each feature's data folder is named after the feature; a plain file with
					// that name is deleted so the folder can be created.
					File dedicatedFolder = new File(featuresFolder, feature.getName());
					if (!dedicatedFolder.isDirectory())
						dedicatedFolder.delete();
					dedicatedFolder.mkdirs();
					// Registers the feature's listeners and hands it the loader, which its disable
					// closes.
					feature.enable(this, dedicatedFolder, ldr);
					features.add(feature);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return features;
	}

	/**
	 * Returns the first match in load order when two features share a name, or null if none
	 * matches.
	 */
	public ItemFeature getFeature(String featureName) {
		for (ItemFeature f : loadedFeatures)
			try {
				if (f.getName().equals(featureName))
					return f;
			} catch (NullPointerException e) {
			}
		return null;
	}

	public final void set(Player applier, ItemStack item, ItemFeature feature, String[] args) throws ItemFeatureException {
		if (item == null || feature == null)
			return;
		net.minecraft.server.v1_13_R2.ItemStack notchStack = CraftItemStack.asNMSCopy(item);
		NBTTagCompound tag = notchStack.getOrCreateTag();
		// Type 10 is the NBT compound tag; both compounds are created if absent so onApply can
		// rely on them.
		if (!tag.hasKeyOfType(ItemFeaturesPlugin.key, 10))
			tag.set(ItemFeaturesPlugin.key, new NBTTagCompound());
		NBTTagCompound ifeatures = tag.getCompound(ItemFeaturesPlugin.key);
		if (!ifeatures.hasKeyOfType(feature.getName(), 10))
			ifeatures.set(feature.getName(), new NBTTagCompound());
		// onApply works on a copy, and the meta is copied back only if it returns without
		// throwing, so a rejected level leaves the item unchanged.
		ItemStack newItem = CraftItemStack.asBukkitCopy(notchStack);
		feature.onApply(applier, newItem, args);
		item.setItemMeta(newItem.getItemMeta());
	}

	public final void delFeature(ItemStack item, ItemFeature feature) {
		net.minecraft.server.v1_13_R2.ItemStack notchStack = CraftItemStack.asNMSCopy(item);
		// An item with no tag or no plugin compound is left untouched.
		if (!notchStack.hasTag())
			return;
		NBTTagCompound tag = notchStack.getTag();
		if (!tag.hasKeyOfType(key, 10))
			return;
		NBTTagCompound itemFeatures = tag.getCompound(key);
		itemFeatures.remove(feature.getName());
		// When the last feature is removed the plugin compound goes too, so no empty compound
		// stays on the item.
		if (itemFeatures.isEmpty())
			tag.remove(key);
		item.setItemMeta(CraftItemStack.asBukkitCopy(notchStack).getItemMeta());
	}

	/**
	 * Loads the bundled config.yml with SnakeYAML and adds only "messages" keys the current config
	 * lacks, keeping existing values, then saves.
	 */
	public void setDefaults() throws IOException {
		ConfigurationSection config = this.getConfig().getConfigurationSection("messages");
		@SuppressWarnings("unchecked")
		Map<String, Object> vals = (Map<String, Object>) ((Map<Object, Object>) new Yaml().load(this.getResource("config.yml"))).get("messages");
		for (Map.Entry<String, Object> val : vals.entrySet()) {
			if (!config.contains(val.getKey())) {
				config.set(val.getKey(), val.getValue());
			}
		}
		this.getConfig().set("messages", config);
		this.saveConfig();
	}

	/**
	 * Replaced as a whole by each successful load; read by every command and tab-completion case.
	 */
	List<ItemFeature> loadedFeatures = null;
}
