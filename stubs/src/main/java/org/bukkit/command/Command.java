/* Stand-in for the Bukkit API, not the real one: a command, handed to its executor. */
package org.bukkit.command;

public class Command {
}
