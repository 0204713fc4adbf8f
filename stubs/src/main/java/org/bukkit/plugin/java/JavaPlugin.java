// Stand-in for the server's API (see README.md): the base of a plugin, as the plugin calls it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private Map<String, Object> configValues;
	private ConfigurationSection config;

	/**
	 * How the server hands the plugin its description from plugin.yml, its data folder and itself.
	 */
	@SuppressWarnings("unchecked")
	public final void init(Server server, Map<String, Object> description, File dataFolder) {
		this.server = server;
		this.name = (String) description.get("name");
		this.dataFolder = dataFolder;
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if (declared != null)
			for (Map.Entry<String, Map<String, Object>> command : declared.entrySet())
				commands.put(command.getKey(), new PluginCommand(this, command.getValue() == null ? null : (String) command.getValue().get("permission")));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		return null;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public InputStream getResource(String filename) {
		return getClassLoader().getResourceAsStream(filename);
	}

	protected final ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}

	public String getName() {
		return name;
	}

	public Logger getLogger() {
		// The stub returns the JDK logger named after the plugin, with no prefix. Bukkit gives a
		// PluginLogger named after the plugin's class, which puts the plugin's name in brackets
		// before each message.
		return Logger.getLogger(name);
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	/**
	 * The data folder's config.yml, with the jar's config.yml as its defaults.
	 */
	public ConfigurationSection getConfig() {
		if (config == null) {
			File file = new File(dataFolder, "config.yml");
			try {
				configValues = load(file.exists() ? new FileInputStream(file) : null);
				config = new ConfigurationSection(configValues, load(getResource("config.yml")));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void saveConfig() {
		getConfig();
		dataFolder.mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(new File(dataFolder, "config.yml"))) {
			new Yaml(options).dump(configValues, out);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	private static Map<String, Object> load(InputStream in) throws IOException {
		if (in == null)
			return new LinkedHashMap<String, Object>();
		try (InputStream stream = in) {
			Map<String, Object> values = new Yaml().load(stream);
			return values == null ? new LinkedHashMap<String, Object>() : values;
		}
	}
}
