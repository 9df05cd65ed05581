/* Stand-in for the Bukkit API, not the real one: the static entry point, answered by the stand-in server. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Server;

public final class Bukkit {
	private static Server server;

	private Bukkit() {}

	public static Server getServer() { return server; }
	/**
	 * Bukkit refuses to replace its server; this stub swaps it on each call.
	 */
	public static void setServer(Server running) { server = running; }

	public static PluginManager getPluginManager() { return server.pluginManager; }
	public static BukkitScheduler getScheduler() { return server.scheduler; }
	public static ConsoleCommandSender getConsoleSender() { return server.console; }
	public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static Player getPlayer(String name) { return server.getPlayer(name); }
	public static Player getPlayer(UUID id) { return server.getPlayer(id); }
	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
	public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
	public static World getWorld(String name) { return server.worlds.get(name); }
	public static List<World> getWorlds() { return List.copyOf(server.worlds.values()); }
	/**
	 * Owner ignored and size unchecked, unlike Bukkit's multiple-of-nine rule.
	 */
	public static Inventory createInventory(Object owner, int size) { return new Inventory(size); }
	public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
}
