/* Stand-in for the Bukkit API, not the real one: what answers a plug-in's command. */
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
