/* Stand-in for the Bukkit API, not the real one: a command a plug-in declares in its plugin.yml. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;

	public PluginCommand(Plugin owner) { this.owner = owner; }

	public Plugin getPlugin() { return owner; }
	public CommandExecutor getExecutor() { return executor; }
	public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
