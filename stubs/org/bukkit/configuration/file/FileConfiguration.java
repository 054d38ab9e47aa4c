// Stand-in for the Paper API, not the real one.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** The values read from a YAML file as nested maps; a section is the map under its path. */
public abstract class FileConfiguration implements ConfigurationSection {
	private final Map<?, ?> values;

	public FileConfiguration(Map<?, ?> values) {
		this.values = values;
	}

	/**
	 * Walks the dotted path through nested maps and consults no defaults, unlike Bukkit, whose
	 * getters fall back to default values and whose empty path gives the section itself.
	 */
	private Object get(String path) {
		Object node = values;
		for (String part : path.split("\\.")) {
			if (!(node instanceof Map<?, ?> map))
				return null;
			node = map.get(part);
		}
		return node;
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public boolean isList(String path) {
		return get(path) instanceof List;
	}

	@Override
	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map<?, ?> map ? new FileConfiguration(map) {
		} : null;
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			String key = String.valueOf(entry.getKey());
			keys.add(key);
			if (deep && entry.getValue() instanceof Map<?, ?> map)
				for (String child : new FileConfiguration(map) {
				}.getKeys(true))
					keys.add(key + "." + child);
		}
		return keys;
	}

	@Override
	public boolean getBoolean(String path, boolean def) {
		return get(path) instanceof Boolean b ? b : def;
	}

	@Override
	public int getInt(String path, int def) {
		return get(path) instanceof Number n ? n.intValue() : def;
	}

	@Override
	public double getDouble(String path, double def) {
		return get(path) instanceof Number n ? n.doubleValue() : def;
	}

	@Override
	public List<String> getStringList(String path) {
		List<String> out = new ArrayList<>();
		if (get(path) instanceof List<?> list)
			for (Object item : list)
				if (item instanceof String || item instanceof Number || item instanceof Boolean)
					out.add(String.valueOf(item));
		return out;
	}
}
