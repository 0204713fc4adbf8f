/*
 * Drives the item-features plugin end to end on the stub server. Before each test it writes
 * feature jars into a temporary plugins/ItemFeatures/features folder, hooks a handler on the
 * plugin's logger and enables the plugin. Tests then call onCommand and onTabComplete directly
 * with a fake player and console, whose replies land in the shared messages list with colour codes
 * stripped. Item state is checked through an NBT copy of the held stack, and feature lifecycles
 * through Edge's static counters. After each test the server stops and the handler is removed, so
 * every test starts from a freshly enabled plugin.
 */
package me.Weldedex.ifeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.Weldedex.ejil.Loader;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

public class ItemFeaturesPluginTest {
	/**
	 * Static counters, zeroed in enable(), let a test see how often the plugin's instance was
	 * enabled, disabled and handed an interact event that found the enchantment on the item.
	 */
	public static class Edge extends CustomEnchantment {
		static int enabled, disabled, events;

		public boolean isValid(ItemStack stack) {
			// Only a diamond sword is valid, so setRefusals can hold a STICK to get the not-valid
			// refusal.
			return stack.getType() == Material.DIAMOND_SWORD;
		}

		public boolean isValidLevel(int level) {
			return level >= 1 && level <= 5;
		}

		public int[] getSuggestedLevels() {
			// Suggests no levels, yet the tests expect levels 1 to 5 to appear both in the refusal
			// text and in tab completion.
			return null;
		}

		public String getName() {
			return "Edge";
		}

		public String getDescription() {
			// The list test expects "Edge: cuts", so the &7 reaches the senders as a colour code
			// that they strip.
			return "&7cuts";
		}

		protected void onEnable() {
			enabled++;
		}

		protected void onDisable() {
			disabled++;
		}

		@EventHandler
		public void onInteract(PlayerInteractEvent event) {
			if (isOn(event.getItem()))
				events++;
		}
	}

	/**
	 * Valid for every item, with no description and a settable name; list shows it as plain
	 * "Glint", with no colon.
	 */
	public static class Glint extends ItemFeature {
		private final String name;

		public Glint() {
			this("Glint");
		}

		public Glint(String name) {
			this.name = name;
		}

		public boolean isValid(ItemStack stack) {
			return true;
		}

		protected void onApply(Player applier, ItemStack is, String[] args) {
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return null;
		}
	}

	/**
	 * Its null name makes loading nameless.jar fail with the "Feature name cannot be null!"
	 * warning that the first test expects.
	 */
	public static class Nameless extends Glint {
		public Nameless() {
			super(null);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Shared by both fake senders; run() clears it first, so each call returns only that command's
	 * replies.
	 */
	private final List<String> messages = new ArrayList<String>();
	/**
	 * Overrides only sendMessage, so it keeps the stub Player's operator flag, which starts true
	 * and makes hasPermission answer true.
	 */
	private final Player player = new Player() {
		public void sendMessage(String message) {
			messages.add(message.replaceAll("\u00a7.", ""));
		}
	};
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			messages.add(message.replaceAll("\u00a7.", ""));
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};
	private final List<String> warnings = new ArrayList<String>();
	/**
	 * Same name as the plugin, because the stub JavaPlugin's getLogger looks up the JDK logger by
	 * plugin name; that is how the load warnings reach this handler.
	 */
	private final Logger logger = Logger.getLogger("ItemFeatures");
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			// Keeps only WARNING records, so the stub server's "Enabling" and "Disabling" info
			// lines never reach the warnings list.
			if (record.getLevel() == Level.WARNING)
				warnings.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	private File features;
	private Server server;
	private ItemFeaturesPlugin plugin;
	private PluginCommand command;

	@Before
	public void enable() throws Exception {
		// The counters are static and outlive each test, and every enable() loads Edge again, so
		// they must start from zero here.
		Edge.enabled = Edge.disabled = Edge.events = 0;
		features = new File(folder.getRoot(), "plugins/ItemFeatures/features");
		features.mkdirs();
		jar("edge.jar", Edge.class);
		jar("glint.jar", Glint.class);
		jar("nameless.jar", Nameless.class);
		// Its main entry names no.Such and it holds no class, which gives the warning "Failed to
		// load the feature "broken.jar":" with nothing after the colon.
		jar("broken.jar", null);
		// A directory that merely carries a .jar name and holds a main file naming Edge; the first
		// test expects it to add neither a feature, a second Edge enable nor a warning.
		new File(features, "folder.jar").mkdir();
		Files.write(Paths.get(features.getPath(), "folder.jar", "main"), Edge.class.getName().getBytes());
		// Added before the server enables the plugin, because the feature jars are loaded and
		// warned about during enabling.
		logger.addHandler(handler);
		server = new Server(folder.getRoot());
		plugin = new ItemFeaturesPlugin();
		server.enable(plugin);
		// Only valid after enable, since the stub's init fills the plugin's commands from
		// plugin.yml.
		command = plugin.getCommand("ifeatures");
	}

	@After
	public void stop() {
		server.stop();
		// The logger is shared across tests, so without this each test would add one more handler
		// and record every warning again.
		logger.removeHandler(handler);
	}

	/**
	 * Writes a jar whose main entry holds the class name and a newline, then the class file at its
	 * package path. For Edge that path is me/Weldedex/ifeature/ItemFeaturesPluginTest$Edge.class,
	 * and a null class writes "no.Such" and no class.
	 */
	private File jar(String name, Class<?> feature) throws Exception {
		File jar = new File(features, name);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("main"));
			out.write(((feature == null ? "no.Such" : feature.getName()) + "\n").getBytes());
			if (feature != null) {
				String path = feature.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(path));
				// Paths.get on the resource URI works only while the compiled test classes sit in
				// a directory, not inside a jar.
				Files.copy(Paths.get(feature.getResource("/" + path).toURI()), out);
			}
		}
		return jar;
	}

	/**
	 * Splits on single spaces and asserts that the plugin handled the line. The returned list is
	 * the shared one, so its contents must be checked before the next run.
	 */
	private List<String> run(CommandSender sender, String line) {
		messages.clear();
		assertTrue(plugin.onCommand(sender, command, "ifeatures", line.split(" ")));
		return messages;
	}

	/**
	 * Returns the inventory's own stack rather than the one built here, since the stub inventory
	 * stores a new CraftItemStack; tests keep it to read the tag the plugin writes.
	 */
	private ItemStack hold(Material material) {
		player.getInventory().setItemInMainHand(new ItemStack(material));
		return player.getInventory().getItemInMainHand();
	}

	@Test
	public void enableLoadsFeatureJarsAndSkipsTheOthers() {
		assertEquals(new HashSet<String>(Arrays.asList("Edge", "Glint")), new HashSet<String>(plugin.featuresList()));
		assertEquals(1, Edge.enabled);
		// Each feature's data folder is features/<name>, and it exists as a directory once loading
		// is done.
		assertEquals(new File(features, "Edge"), plugin.getFeature("Edge").getDataFolder());
		assertTrue(new File(features, "Edge").isDirectory());
		assertEquals(new HashSet<String>(Arrays.asList("Failed to load the feature \"broken.jar\":", "Failed to load the feature \"nameless.jar\": Feature name cannot be null!")), new HashSet<String>(warnings));
		assertEquals(new HashSet<String>(Arrays.asList("Edge: cuts", "Glint")), new HashSet<String>(run(console, "list")));
	}

	@Test
	public void setViewAndRemove() {
		ItemStack held = hold(Material.DIAMOND_SWORD);
		assertEquals(Arrays.asList("The specified feature has been applied to the item in your hand."), run(player, "set Edge 3"));
		// View prints each feature with its NBT compound, here an int level of 3.
		assertEquals(Arrays.asList("Edge: {level:3}"), run(player, "view"));
		assertEquals(3, ((CustomEnchantment) plugin.getFeature("Edge")).getLevel(held));
		run(player, "set Glint");
		run(player, "remove Edge");
		// The compound under ItemFeaturesPlugin.key holds one sub-compound per feature, named
		// after it; Glint's is empty, and removing Edge dropped only its entry.
		assertEquals("{Glint:{}}", CraftItemStack.asNMSCopy(held).getTag().getCompound(ItemFeaturesPlugin.key).asString());
		assertEquals(Arrays.asList("The specified feature has been removed from the item in your hand."), run(player, "remove Glint"));
		// Once the last feature is removed, the key's compound (type 10) goes too, rather than
		// staying as an empty {}.
		assertFalse(CraftItemStack.asNMSCopy(held).getTag().hasKeyOfType(ItemFeaturesPlugin.key, 10));
	}

	@Test
	public void setRefusals() {
		assertEquals(Arrays.asList("You must be a player to use this command"), run(console, "set Edge 3"));
		// The stub inventory starts with AIR in the main hand, which counts as holding nothing.
		assertEquals(Arrays.asList("You must be holding an item in your hand."), run(player, "set Edge 3"));
		hold(Material.STICK);
		// An unknown name is refused before the item is checked: the STICK is still held when
		// Blunt is rejected.
		assertEquals(Arrays.asList("That feature was not found."), run(player, "set Blunt 3"));
		assertEquals(Arrays.asList("The specified feature is not valid for the item in your hand."), run(player, "set Edge 3"));
		ItemStack held = hold(Material.DIAMOND_SWORD);
		// A missing level gives usage text that names the feature; non-numbers and out-of-range
		// numbers both list the valid levels.
		assertEquals(Arrays.asList("Usage: /ifeatures set Edge <level>"), run(player, "set Edge"));
		assertEquals(Arrays.asList("x is not a valid level. Valid levels are 1, 2, 3, 4, 5"), run(player, "set Edge x"));
		assertEquals(Arrays.asList("9 is not a valid level. Valid levels are 1, 2, 3, 4, 5"), run(player, "set Edge 9"));
		// None of the refusals left a tag on the sword.
		assertFalse(CraftItemStack.asNMSCopy(held).hasTag());
	}

	@Test
	public void featureGetsEvents() {
		ItemStack held = hold(Material.DIAMOND_SWORD);
		run(player, "set Edge 1");
		// The stub PluginManager invokes every registered listener's @EventHandler methods that
		// take this event, so the counter only rises if the plugin registered Edge as a listener.
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, held));
		assertEquals(1, Edge.events);
	}

	@Test
	public void reloadDisablesAndLoadsAgain() {
		ItemStack held = hold(Material.DIAMOND_SWORD);
		run(player, "set Edge 1");
		ItemFeature old = plugin.getFeature("Edge");
		assertEquals(Arrays.asList("Plugin reloaded."), run(player, "reload"));
		assertEquals(1, Edge.disabled);
		assertEquals(2, Edge.enabled);
		assertNotSame(old, plugin.getFeature("Edge"));
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, held));
		// One event after reload still counts once, so only the new instance gets events; it also
		// reads the level 1 set before the reload.
		assertEquals(1, Edge.events);
	}

	@Test
	public void tabCompletion() {
		// An empty first word offers the subcommands in this order.
		assertEquals(Arrays.asList("set", "list", "reload", "view", "remove"), plugin.onTabComplete(player, command, "ifeatures", new String[] { "" }));
		assertEquals(new HashSet<String>(Arrays.asList("Edge", "Glint")), new HashSet<String>(plugin.onTabComplete(player, command, "ifeatures", new String[] { "set", "" })));
		hold(Material.DIAMOND_SWORD);
		run(player, "set Edge 2");
		// Remove offers only the features on the held item, whereas set offered every loaded one.
		assertEquals(Arrays.asList("Edge"), plugin.onTabComplete(player, command, "ifeatures", new String[] { "remove", "" }));
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), plugin.onTabComplete(player, command, "ifeatures", new String[] { "set", "Edge", "" }));
		// Past the level, completion gives an empty list, not null.
		assertEquals(Arrays.asList(), plugin.onTabComplete(player, command, "ifeatures", new String[] { "set", "Edge", "2", "" }));
	}

	@Test
	public void usageIsSetAndUnknownSubcommandsGetIt() throws IOException {
		assertEquals(CustomEnchantment.t(ItemFeaturesPlugin.read(plugin.getResource("usage.txt"))), command.getUsage());
		assertTrue(command.getUsage().startsWith("\u00a76/ifeatures set"));
		// No arguments or an unknown subcommand return false; the stub PluginCommand.execute would
		// then send the usage.
		assertFalse(plugin.onCommand(player, command, "ifeatures", new String[0]));
		assertFalse(plugin.onCommand(player, command, "ifeatures", new String[] { "bogus" }));
	}

	@Test
	public void setDefaultsKeepsSetValues() throws IOException {
		File config = new File(plugin.getDataFolder(), "config.yml");
		try (FileWriter out = new FileWriter(config)) {
			out.write("messages:\n  reloaded: Done\n");
		}
		// Keeps the reloaded message the file already had and writes the missing notFound default
		// next to it.
		plugin.setDefaults();
		Map<?, ?> messages = (Map<?, ?>) ((Map<?, ?>) new Yaml().load(new String(Files.readAllBytes(config.toPath())))).get("messages");
		assertEquals("Done", messages.get("reloaded"));
		assertEquals("&cThat feature was not found.&r", messages.get("notFound"));
	}

	@Test
	public void loaderLoadsAndReadsFromAJar() throws Exception {
		Loader loader = new Loader(jar("shine.jar", Glint.class), getClass().getClassLoader());
		// The extra argument "Shine" goes to Glint's String constructor, so the instance is named
		// Shine rather than Glint.
		assertEquals("Shine", loader.<Glint>load(Glint.class.getName(), "Shine").getName());
		assertEquals(Glint.class.getName() + "\n", new String(loader.read("main")));
		loader.close();
		// After close, load gives null instead of a class instance.
		assertNull(loader.load(Glint.class.getName()));
		try {
			// Expects an IOException for features/shine.zip, a path that is neither named .jar nor
			// created in this test.
			new Loader(new File(features, "shine.zip"), null);
			throw new AssertionError("a file not named .jar was taken");
		} catch (IOException e) {
		}
	}
}
