package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

// Stands in for the Bukkit API: a YAML file, else a bundled resource, read by dotted paths.
public class FileConfiguration {
	private Object root;

	public FileConfiguration(File file, String resource) {
		// Unlike Bukkit's plug-in config, keys missing from an existing file give null here rather
		// than the bundled defaults.
		try (InputStream in = file != null && file.exists() ? new FileInputStream(file) : getClass().getResourceAsStream(resource)) {
			root = new Yaml().load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
