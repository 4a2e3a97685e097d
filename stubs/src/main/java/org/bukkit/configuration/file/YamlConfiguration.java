// Stand-in for CraftBukkit 1.10 (not the real server): only what SpiderMySQL and BetterCommands call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A YAML document read with SnakeYAML; paths are keys joined by dots.
 */
public class YamlConfiguration {

	private Map<?, ?> values = new LinkedHashMap<>();

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Object loaded = new Yaml().load(reader);
			// An empty file also lands here and throws, while Bukkit loads it as an empty
			// configuration.
			if (!(loaded instanceof Map)) {
				throw new InvalidConfigurationException(new YAMLException("Top level is not a map"));
			}
			values = (Map<?, ?>) loaded;
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	private Object get(String path) {
		Object current = values;
		for (String key : path.split("\\.")) {
			if (!(current instanceof Map)) {
				return null;
			}
			current = ((Map<?, ?>) current).get(key);
		}
		return current;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	public YamlConfiguration getConfigurationSection(String path) {
		if (!isConfigurationSection(path)) {
			return null;
		}
		YamlConfiguration section = new YamlConfiguration();
		section.values = (Map<?, ?>) get(path);
		return section;
	}

	/**
	 * The keys of this section's first level.
	 */
	public Set<String> getKeys(boolean deep) {
		// The deep flag is ignored; Bukkit given true also lists nested keys as dotted paths.
		Set<String> keys = new LinkedHashSet<>();
		for (Object key : values.keySet()) {
			keys.add(key.toString());
		}
		return keys;
	}
}
