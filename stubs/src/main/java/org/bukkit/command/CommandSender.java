/* Stand-in for the Bukkit API, not the real one: whoever runs a command and receives messages. */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
	boolean hasPermission(String node);
	String getName();
}
