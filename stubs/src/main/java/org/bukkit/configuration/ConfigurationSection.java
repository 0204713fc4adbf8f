// Stand-in for the server's API (see README.md): a section of a YAML file, keyed by single names.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;

	public ConfigurationSection(Map<String, Object> values, Map<String, Object> defaults) {
		this.values = values;
		this.defaults = defaults;
	}

	/**
	 * The section held at path or, where only the defaults hold one, a new empty section made there.
	 */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = values.get(path);
		if (value instanceof Map)
			return new ConfigurationSection((Map<String, Object>) value, null);
		if (defaults == null || !(defaults.get(path) instanceof Map))
			return null;
		Map<String, Object> created = new LinkedHashMap<String, Object>();
		values.put(path, created);
		return new ConfigurationSection(created, null);
	}

	public boolean contains(String path) {
		return values.containsKey(path);
	}

	public void set(String path, Object value) {
		values.put(path, value instanceof ConfigurationSection ? ((ConfigurationSection) value).values : value);
	}
}
