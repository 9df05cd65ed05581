/* Stand-in for the Bukkit API, not the real one: what a plug-in's plugin.yml says of it. */
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(Map<String, Object> yml) { this.yml = yml; }

	public String getName() { return (String) yml.get("name"); }
	/**
	 * Gives the same as getName, whereas Bukkit's getName swaps the raw name's spaces for
	 * underscores.
	 */
	public String getRawName() { return getName(); }
	public String getMain() { return (String) yml.get("main"); }
	public String getVersion() { return String.valueOf(yml.get("version")); }
	public String getPrefix() { return (String) yml.get("prefix"); }
	public String getFullName() { return getName() + " v" + getVersion(); }

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of()); }

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getPermissions() { return (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()); }
}
