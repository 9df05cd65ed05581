/* Stand-in for the Minecraft server, not the real one: the console, which holds every permission. */
package standin;

import org.bukkit.command.ConsoleCommandSender;

public class Console implements ConsoleCommandSender {
	private final Server server;

	Console(Server server) { this.server = server; }

	public void sendMessage(String message) { server.deliver("CONSOLE", "", message); }
	public boolean hasPermission(String node) { return true; }
	public String getName() { return "CONSOLE"; }
}
