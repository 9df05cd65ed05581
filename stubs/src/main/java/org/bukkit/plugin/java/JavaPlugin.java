/* Stand-in for the Bukkit API, not the real one: the base of a plug-in's main class; the stand-in server sets it up before onEnable. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private File dataFolder;
	private ClassLoader loader;

	public final void init(PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
		this.description = description;
		this.dataFolder = dataFolder;
		this.loader = loader;
	}

	public void onEnable() {}
	public void onDisable() {}

	public File getDataFolder() { return dataFolder; }
	public PluginDescriptionFile getDescription() { return description; }

	/** Reads a file of the plug-in's own jar, or returns null when there is none. */
	public InputStream getResource(String name) {
		try {
			URL url = loader.getResource(name);
			return url != null ? url.openStream() : null;
		} catch (IOException e) {
			return null;
		}
	}

	public PluginCommand getCommand(String name) {
		PluginCommand command = Bukkit.getServer().commands.get(name.toLowerCase());
		return command != null && command.getPlugin() == this ? command : null;
	}

	@Override
	public String toString() { return description.getFullName(); }
}
