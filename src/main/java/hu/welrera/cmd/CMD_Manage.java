package hu.welrera.cmd;

import hu.welrera.ZureZones;
import hu.welrera.event.ZoneCreateEvent;
import hu.welrera.event.ZoneDeleteEvent;
import hu.welrera.event.ZonePropertyChangeEvent;
import hu.welrera.flag.ZoneFlag;
import hu.welrera.flag.ZoneFlags;
import hu.welrera.player.PlayerAction;
import hu.welrera.player.PlayerID;
import hu.welrera.zone.Access;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneManager;
import hu.welrera.zone.ZoneRegion;

import org.bukkit.entity.Player;

/**
 * Handles the "create", "delete", "flag", "setpriority", "setparent" and "check" subcommands. It
 * answers only under the zone label family; any other first argument returns false, so the
 * executor goes on to the next registered command.
 */
public class CMD_Manage extends ZureCommand
{
	public CMD_Manage( )
	{
		super(false, true);
	}

	@Override
	public boolean onCommand(CommandArgs cmd)
	{
		String arg0 = cmd.args[0].toLowerCase();
		if(arg0.equals("create"))
			create(cmd);
		else if(arg0.equals("delete"))
			delete(cmd);
		else if(arg0.equals("flag"))
			flag(cmd);
		else if(arg0.equals("setpriority") || arg0.equals("setparent"))
			setProperty(cmd, arg0.substring(3));
		else if(arg0.equals("check"))
			check(cmd);
		else
			return false;
		return true;
	}

	/**
	 * Makes a zone of the player's selection and the player its owner. ZoneCreateEvent listeners
	 * may cancel it or replace the region.
	 */
	protected static void create( CommandArgs cmd )
	{
		if(!(cmd.sender instanceof Player))
		{
			cmd.inform( "§7Ł~{Error.playeronly}" );
			return;
		}
		if(cmd.args.length != 2)
		{
			cmd.inform( "§7Ł~{Commands.usage}: /zone create <Ł~{_Zone.name}>" );
			return;
		}
		
		PlayerID player = PlayerID.get(cmd.sender);
		ZoneRegion sel = ZureZones.getInstance().getPlayerManager().getSelection( player );
		if(sel == null)
		{
			cmd.inform( "§7Ł~{Commands.zone.selection.extend.nosel}" );
			return;
		}
		if(ZoneManager.getInstance().isNameTaken(sel.getWorldName(), cmd.args[1]))
		{
			cmd.inform( "§7A zone in this world is already named §f"+cmd.args[1] );
			return;
		}
		
		ZoneCreateEvent event = new ZoneCreateEvent(cmd.args[1], sel, cmd.sender);
		event.call();
		if(event.isCancelled())
			return;
		
		// registerZone saves the zone, and setAccess saves it again with its owner.
		Zone z = new Zone(cmd.args[1], event.getRegion());
		ZoneManager.getInstance().registerZone(z);
		z.getAttributes().setAccess(player, Access.OWNER);
		cmd.inform( "§2Ł~{Zone.created}", z.getName()+"§2" );
	}

	/**
	 * Owners (access level 3 or more) and zone.manager holders may change a zone; others are told
	 * so.
	 */
	private static boolean mayManage( CommandArgs cmd, Zone z )
	{
		if(z.getAttributes().getAccessLevel(PlayerID.get(cmd.sender)) >= Access.OWNER || cmd.sender.hasPermission(ZureZones.Permissions.Operator))
			return true;
		cmd.inform( "§7You have not enough rights for the zone to do that." );
		return false;
	}

	protected static void delete( CommandArgs cmd )
	{
		if(cmd.args.length != 2)
		{
			cmd.inform( "§7Ł~{Commands.usage}: /zone delete <Ł~{_Zone}>" );
			return;
		}
		Zone z = _searchZone(cmd.sender, cmd.getChannel(), cmd.args[1], true);
		if(z == null || !mayManage(cmd, z))
			return;
		
		ZoneDeleteEvent event = new ZoneDeleteEvent(z, cmd.sender);
		event.call();
		if(event.isCancelled())
			return;
		
		// The file goes too, so the zone does not come back on the next start.
		ZoneManager.getInstance().unregisterZone(z);
		z.getFile().delete();
		cmd.inform( "§2Ł~{Zone.deleted}", z.getName()+"§2" );
	}

	/**
	 * Hands the arguments to the named flag's own command (args[2] is the flag name), then saves
	 * the zone.
	 */
	protected static void flag( CommandArgs cmd )
	{
		if(cmd.args.length < 3)
		{
			cmd.inform( "§7Ł~{Commands.usage}: /zone flag <Ł~{_Zone}> <flag> [values...]" );
			String names = "";
			for(ZoneFlag flag : ZoneFlags.getFlags())
				names += "§3, §f"+flag.getName();
			cmd.inform( "§3Ł~{Flags}: "+names.substring(4) );
			return;
		}
		Zone z = _searchZone(cmd.sender, cmd.getChannel(), cmd.args[1], true);
		if(z == null || !mayManage(cmd, z))
			return;
		
		ZoneFlags.modifyFlag(z, cmd.sender, cmd.args);
		z.save();
	}

	/**
	 * "priority" or "parent", for zone.manager holders. ZonePropertyChangeEvent listeners may
	 * replace the value before it is applied.
	 */
	protected static void setProperty( CommandArgs cmd, String property )
	{
		if(!cmd.sender.hasPermission(ZureZones.Permissions.Operator))
		{
			cmd.inform( "§7Ł~{Error.noperm}", "set"+property );
			return;
		}
		if(cmd.args.length == 3)
		{
			Zone z = _searchZone(cmd.sender, cmd.getChannel(), cmd.args[1], true);
			if(z == null)
				return;
			
			ZonePropertyChangeEvent event = new ZonePropertyChangeEvent(z, property, cmd.args[2]);
			event.call();
			// changeProperty refuses a priority that is not a number.
			if(z.getAttributes().changeProperty(property, String.valueOf(event.getNewValue())))
			{
				z.save();
				cmd.inform( "§2Ł~{Zone."+(property.equals("priority") ? "prior" : "parent")+"}: §f"+event.getNewValue() );
				return;
			}
		}
		cmd.inform( "§7Ł~{Commands.usage}: /zone set"+property+" <Ł~{_Zone}> <"+(property.equals("priority") ? "number" : "parent")+">" );
	}

	/**
	 * Starts the zone checking action, so the next block clicks tell which zone holds the block.
	 * Repeating the command interrupts it.
	 */
	protected static void check( CommandArgs cmd )
	{
		if(!(cmd.sender instanceof Player))
		{
			cmd.inform( "§7Ł~{Error.playeronly}" );
			return;
		}
		PlayerID player = PlayerID.get(cmd.sender);
		PlayerAction action = ZureZones.getInstance().getPlayerManager().getAction(player);
		if(action instanceof PlayerAction.CHECK_ZONE)
		{
			if(!action.interrupt()) cmd.inform( "§cFailed to interrupt the checking." );
			return;
		}
		
		new PlayerAction.CHECK_ZONE( ZureZones.getInstance().getPlayerManager(), player ).start();
		cmd.inform( "§3Click blocks to check their zone." );
	}
}
