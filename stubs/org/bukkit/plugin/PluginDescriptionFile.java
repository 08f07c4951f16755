package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

// Stands in for the Bukkit API: the plug-in's plugin.yml, read from the classpath.
public class PluginDescriptionFile extends FileConfiguration {
	public PluginDescriptionFile() {
		super(null, "/plugin.yml");
	}

	public String getName() {
		return getString("name");
	}

	public String getVersion() {
		return getString("version");
	}
}
