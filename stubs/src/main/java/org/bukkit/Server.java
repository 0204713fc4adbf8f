// Stand-in for the Minecraft server (see README.md): it loads the plugins in plugins/ and does the
// server's part for them, with one player and the console driven by lines of standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Player player = new Player();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print("console", message);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	};

	/**
	 * In Bukkit, Server is an interface that the running server implements. This stub is a class
	 * built on a folder, and it enables plugins itself and reads commands from standard input.
	 */
	public Server(File folder) {
		pluginsFolder = new File(folder, "plugins");
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Hands the plugin its plugin.yml, its data folder plugins/&lt;name&gt; and this server, registers its
	 * commands and enables it.
	 */
	public void enable(JavaPlugin plugin) throws IOException {
		Map<String, Object> description;
		try (InputStream in = plugin.getResource("plugin.yml")) {
			description = new Yaml().load(in);
		}
		plugin.init(this, description, new File(pluginsFolder, (String) description.get("name")));
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		if (declared != null)
			for (Object name : declared.keySet())
				commands.put((String) name, plugin.getCommand((String) name));
		plugins.add(plugin);
		plugin.getLogger().info("Enabling " + plugin.getName());
		plugin.onEnable();
	}

	/**
	 * Only calls onDisable; Bukkit's disabling of a plugin also unregisters its listeners and
	 * cancels its tasks, which this stub skips.
	 */
	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.getLogger().info("Disabling " + plugin.getName());
			plugin.onDisable();
		}
	}

	/**
	 * Runs one console line; see README.md.
	 */
	public void run(String line) {
		if (line.startsWith("tab /")) {
			String[] words = line.substring(5).split(" ", -1);
			PluginCommand command = commands.get(words[0]);
			List<String> completions = command == null ? null : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
			if (completions != null && !completions.isEmpty())
				System.out.println("[tab] " + String.join(", ", completions));
		} else if (line.startsWith("hold "))
			player.getInventory().setItemInMainHand(new ItemStack(Material.valueOf(line.substring(5).toUpperCase())));
		else if (line.equals("use"))
			pluginManager.callEvent(new PlayerInteractEvent(player, player.getInventory().getItemInMainHand()));
		else if (line.equals("op") || line.equals("deop"))
			player.setOp(line.equals("op"));
		else if (line.startsWith("/"))
			dispatch(player, line.substring(1));
		else if (!line.isEmpty())
			dispatch(console, line);
	}

	private void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = commands.get(words[0]);
		if (command == null)
			sender.sendMessage("Unknown command.");
		else
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/**
	 * Prints each line of a message sent to whom, without its colour codes.
	 */
	public static void print(String whom, String message) {
		for (String line : message.split("\n"))
			System.out.println("[" + whom + "] " + line.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", ""));
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
		Server server = new Server(new File("."));
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
			URL description = loader.findResource("plugin.yml");
			if (description == null)
				continue;
			try (InputStream in = description.openStream()) {
				String main = (String) ((Map<String, Object>) new Yaml().load(in)).get("main");
				server.enable((JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance());
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine())
			try {
				server.run(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		server.stop();
	}
}
