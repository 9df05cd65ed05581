/*
 * Bukkit command executor for the plugin's labels. A call without arguments shows the zure or zone
 * menu. Otherwise the localization handler's menu gets first chance, and then one CommandArgs is
 * offered to each registered ZureCommand in list order until one accepts. Handler exceptions are
 * reported to the sender and logged. The unknown-command message is sent only when no handler
 * accepted and none threw. The static Commands holder creates one instance of each handler, and
 * the static block puts them in the dispatch list.
 */
package hu.welrera.cmd;

import hu.welrera.ZureZones;
import hu.welrera.utils.Channel;
import hu.welrera.utils.Localization;
import hu.welrera.utils.LocalizedChannel;
import hu.welrera.utils.Logger;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ZureExecutor implements CommandExecutor
{
	public static final class Commands
	{
		public static final CMD_Access ACCESS = new CMD_Access();
		public static final CMD_Core CORE = new CMD_Core();
		public static final CMD_Debug DEBUG = new CMD_Debug();
		public static final CMD_Help HELP = new CMD_Help();
		public static final CMD_Info INFO = new CMD_Info();
		public static final CMD_Manage MANAGE = new CMD_Manage();
		public static final CMD_Select SELECT = new CMD_Select();
		public static final CMD_Tools TOOLS = new CMD_Tools();
	}
	
	@Override
	public boolean onCommand( CommandSender sender, Command cmd, String label, String[] argArray )
	{
		// Empty argument arrays never reach the handlers, which index args[0] directly.
		if(argArray.length == 0)
			onPureCommand( sender, label );
		else
		if(Localization.Handler.forPlugin(ZureZones.getInstance().getKernel()).menu( sender, label, argArray))
			/* handled by the localization menu */;
		else
		{
			// A single CommandArgs is shared by all handlers, so the label rewritten by the first
			// process call stays rewritten for the rest.
			CommandArgs args = new CommandArgs(sender, cmd, label, argArray);
			
			boolean ok = true;
			for(ZureCommand zcmd : cmds)
				try { if(zcmd.process( args )) return true; }
				catch(Throwable T)
				{
					// A throwing handler does not stop the loop; later handlers still get the same
					// arguments.
					ok = false;
					sender.sendMessage("§7[§4Zure§7-§4"+zcmd.getClass().getSimpleName()+"§7] "+T.getClass().getSimpleName());
					if(sender instanceof Player)
						Logger.logErrorToPlayer(((Player)sender), T);
					else
						T.printStackTrace();
				}
			
			// The unknown-command message is skipped after an exception, because the sender has
			// already seen the exception's name.
			if(ok)
				if(sender != null)
					LocalizedChannel.getFor( sender ).send( "§3Ł~{Commands.unknown}" );
			
			// Returns true on every path, so Bukkit never prints the command's usage text.
			return true;
		}
		
		return true;
	}

	public void onPureCommand( CommandSender sender, String label )
	{
		// The zure family, as ZureCommand.process sorts labels, shows the zure menu; the zone family
		// shows the zone menu.
		if(label.matches("(?i)(zure(zones?)?|zzones)"))
			showZureMenu( sender );
		else
			showZoneMenu( sender );
	}

	public static final void showZureMenu(CommandSender sender)
	{
		showZureMenu(Channel.getFor(sender), sender.hasPermission(ZureZones.Permissions.Operator));
	}
 	
	/**
	 * op adds the core and backup lines to the menu.
	 */
	public static void showZureMenu( Channel sender, boolean op )
	{
		sender.send("§3===== §fZure Zones §3=====");
		sender.send("§3Ł~{Main.ver}: §falpha - test");
		sender.send("§3Ł~{Main.cmds}: /§fzone");
		if(op)
		{
			sender.send("§3Plugin Ł~{_Main.core}: /§fzure core");
			sender.send("§3Plugin backup: /§fzure backup");
		}
		sender.send("§3=========================");
	}
 	
	public static final void showZoneMenu(CommandSender sender)
	{
		showZoneMenu(Channel.getFor(sender), sender.hasPermission(ZureZones.Permissions.Operator));
	}
	
	public static void showZoneMenu( Channel channel, boolean op )
	{
		channel.send("§3===== §fZure Zones §3=====");
		channel.send("§3  /§fzone selection");
		channel.send("§3  /§fzone create");
		channel.send("§3  /§fzone info");
		channel.send("§3  /§fzone delete");
		channel.send("§3  /§7zone flag");
		channel.send("§3  /§fzone shapes");
		channel.send("§3  /§fzone here");
		if(op)
		{
			channel.send("§3  /§7zone tree");
			channel.send("§3  /§fzone setpriority");
			channel.send("§3  /§7zone setparent");
		}
		channel.send("§3  /§fzone allow§7/§fdeny§7/kick");
		channel.send("§3=========================");
	}
	
	/**
	 * Returns the executor instance held by the plugin rather than creating a new one.
	 */
	public static ZureExecutor getInstance()
	{
		return ZureZones.getInstance().getExecutor();
	}
	
	
	/**
	 * Dispatch order used by onCommand; the first handler whose process returns true handles the
	 * command.
	 */
	private static ArrayList<ZureCommand> cmds = new ArrayList<>( );
	
	static
	{
		cmds.add(Commands.INFO);
		cmds.add(Commands.MANAGE);
		cmds.add(Commands.SELECT);
		cmds.add(Commands.ACCESS);
		cmds.add(Commands.HELP);
		cmds.add(Commands.CORE);
		cmds.add(Commands.DEBUG);
		cmds.add(Commands.TOOLS);
	}
}
