/*
 * Handles the "debug" and "test" subcommands. Debug adds or removes the sender as a debug listener
 * on the shared plugin logger, and test gives out preset paper items or throws a deliberate error.
 * onCommand dispatches on the first argument and returns false only when it is neither word, so
 * the caller can try other handlers. Listener state lives in the logger, not in this class.
 */
package hu.welrera.cmd;

import com.google.common.collect.Lists;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerID;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Logger;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CMD_Debug extends ZureCommand
{
	public CMD_Debug()
	{
		super(true, false);
	}
	/**
	 * Read once when the class is initialized, so the plugin instance must already exist by then.
	 */
	private static Logger logger = ZureZones.getInstance().getLogger();
	private boolean isDebugger(CommandSender sender) { return logger.isDebugListener(sender); }
	public void enableDebug(CommandSender sender)
	{
		// A player is registered through their profile's channel object rather than the sender
		// itself, while any other sender, such as the console, is registered directly.
		// disableDebug mirrors this so removal targets the same object.
		if (sender instanceof Player)
			logger.addDebugListener(PlayerProfile.get(PlayerID.get(sender)).getChannel());
		else
			logger.addDebugListener(sender);
	}
	public void disableDebug(CommandSender sender)
	{
		if (sender instanceof Player)
			logger.removeDebugListener(PlayerProfile.get(PlayerID.get(sender)).getChannel());
		else
			logger.removeDebugListener(sender);
	}
	public boolean onCommand(CommandArgs cmd)
	{
		if (cmd.args[0].equalsIgnoreCase("debug"))
		{
			boolean access = cmd.sender.hasPermission("zure.debug");
			if (cmd.args.length == 1)
			{
				// A bare "debug" toggles. Enabling needs the permission, but disabling never
				// checks it, so a listener without the permission can still turn output off.
				if (!isDebugger(cmd.sender))
				{
					if (access)
					{
						enableDebug(cmd.sender);
						cmd.inform("§8[§3Ł~{#Debug}§8] §bŁ~{General.enabled}");
					}
					else
						cmd.inform("§7Ł~{Error.noperm}", "debug");
				}
				else
				{
					disableDebug(cmd.sender);
					cmd.inform("§8[§3Ł~{#Debug}§8] §bŁ~{General.disabled}");
				}
			}
			else if (cmd.args.length == 2)
			{
				// With two arguments only "on" and "off" act; any other second word sends nothing
				// and still returns true.
				if (cmd.args[1].equalsIgnoreCase("on"))
				{
					if (access)
					{
						if (!isDebugger(cmd.sender))
						{
							enableDebug(cmd.sender);
							cmd.inform("§8[§3Ł~{#Debug}§8] §bŁ~{General.enabled}");
						}
						else
							cmd.inform("§8[§3Ł~{#Debug}§8] §bŁ~{General.active}");
					}
					else
						cmd.inform("§7Ł~{Error.noperm}", "debug");
				}
				else if (cmd.args[1].equalsIgnoreCase("off"))
				{
					if (isDebugger(cmd.sender))
					{
						disableDebug(cmd.sender);
						cmd.inform("§8[§3Ł~{#Debug}§8] §bŁ~{General.disabled}");
					}
					else
						cmd.inform("§8[§3Ł~{#Debug}§8] §bŁ~{General.inactive}");
				}
			}
			else
			{
				// Three or more arguments end up here, and only senders with the permission get
				// the usage hint.
				if (access)
					cmd.inform("§7Ł~{Commands.usage}: /zure debug §8[§7on§8/§7off§8]");
				else
					cmd.inform("§7Ł~{Error.noperm}", "debug");
			}
		}
		else if (cmd.args[0].equalsIgnoreCase("test"))
		{
			// Test actions need a second argument and a Player sender; a console sender with
			// arguments gets no reply.
			if (cmd.args.length > 1)
			{
				if ((cmd.sender instanceof Player))
				{
					Player p = (Player)cmd.sender;
					// Any second word starting with "set", in any case, drops the held item and
					// gives a new paper. Only Set1 to Set5 add a name and lore, so "set9" yields
					// plain paper. The first five lore lines of each set equal elementLines in
					// CMD_Help.
					if (cmd.args[1].toLowerCase().startsWith("set"))
					{
						ItemStack is = p.getItemInHand();
						if (is != null)
							p.getWorld().dropItem(p.getLocation(), p.getItemInHand());

						is = new ItemStack(Material.PAPER, 1);
						ItemMeta meta = is.getItemMeta();
						if (cmd.args[1].equalsIgnoreCase("Set1"))
						{
							meta.setDisplayName("§r§7[A+B]");
							meta.setLore(Lists.newArrayList(new String[] { "§a■■■§0■■", "§a■■■■■", "§a■■■■■", "§a■■■■■", "§0■§a■■■■", "§7Sign: §fU", "§7Sign: §f+", "§7Sign: §f&" }));
						}
						else if (cmd.args[1].equalsIgnoreCase("Set2"))
						{
							meta.setDisplayName("§r§7[A*B]");
							meta.setLore(Lists.newArrayList(new String[] { "§3■■■§0■■", "§3■§a■■§3■■", "§3■§a■■§3■■", "§3■§a■■§3■■", "§0■§3■■■■", "§7Sign: §f*", "§7Sign: §fn", "§7Sign: §f×" }));
						}
						else if (cmd.args[1].equalsIgnoreCase("Set3"))
						{
							meta.setDisplayName("§r§7[A-B]");
							meta.setLore(Lists.newArrayList(new String[] { "§a■■■§0■■", "§a■§c■■§3■■", "§a■§c■■§3■■", "§a■§c■■§3■■", "§0■§3■■■■", "§7Sign: §f\\", "§7Sign: §f-" }));
						}
						else if (cmd.args[1].equalsIgnoreCase("Set4"))
						{
							meta.setDisplayName("§r§7[B-A]");
							meta.setLore(Lists.newArrayList(new String[] { "§3■■■§0■■", "§3■§c■■§a■■", "§3■§c■■§a■■", "§3■§c■■§a■■", "§0■§a■■■■", "§7Sign: §f/", "§7Sign: §f÷" }));
						}
						else if (cmd.args[1].equalsIgnoreCase("Set5"))
						{
							meta.setDisplayName("§r§7[A!B]");
							meta.setLore(Lists.newArrayList(new String[] { "§a■■■§0■■", "§a■§c■■§a■■", "§a■§c■■§a■■", "§a■§c■■§a■■", "§0■§a■■■■", "§7Sign: §f^", "§7Sign: §f#" }));
						}
						is.setItemMeta(meta);
						p.setItemInHand(is);
					}
					else if (cmd.args[1].equalsIgnoreCase("error"))
						if (isDebugger(cmd.sender))
							throw new TestError();
						else
							cmd.inform("§8[§eŁ~{#Debug}§8] §eŁ~{General.inactive}");
				}
			}
			else
			{
				cmd.inform("§7Available test commands:");
				cmd.inform("§7   /zure test §fset[1-5]");
				cmd.inform("§7   /zure test error");
			}
		}
		else
			return(false);

		return(true);
	}

	/**
	 * Extends Error rather than Exception, so handlers that catch only Exception let it through.
	 */
	private final static class TestError extends Error
	{
		public String getMessage() { return("This is a test error."); }
	}
}
