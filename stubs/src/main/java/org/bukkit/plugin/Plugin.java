/* Stand-in for the Bukkit API, not the real one: a loaded plug-in. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

public interface Plugin {
	File getDataFolder();
	PluginDescriptionFile getDescription();
	InputStream getResource(String name);
}
