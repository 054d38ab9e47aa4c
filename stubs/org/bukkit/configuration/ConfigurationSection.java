// Stand-in for the Paper API, not the real one.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * Declares only a few of Bukkit's ConfigurationSection methods.
 */
public interface ConfigurationSection {
	boolean contains(String path);

	boolean isList(String path);

	boolean isConfigurationSection(String path);

	ConfigurationSection getConfigurationSection(String path);

	Set<String> getKeys(boolean deep);

	boolean getBoolean(String path, boolean def);

	int getInt(String path, int def);

	double getDouble(String path, double def);

	List<String> getStringList(String path);
}
