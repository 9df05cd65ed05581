/*
 * Handles the zone access subcommands allow, deny/disallow and addowner(s), which change a
 * player's access level on a zone looked up by name. Each path first checks the caller's own level
 * on the zone or a modify permission. It then compares the target's current level against the
 * ordered Access constants, stores the new level, reports through a Channel and writes to the
 * general log. addowner reuses the allow path with an o: prefix for each listed player, keeps the
 * channel closed while it runs, and then sends one summary of successes and failures. The static
 * overloads that take a Zone and a PlayerID apply similar rules without parsing arguments.
 */
package hu.welrera.cmd;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerID;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Channel;
import hu.welrera.zone.Access;
import hu.welrera.zone.Zone;

import java.util.ArrayList;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CMD_Access extends ZureCommand {
	public CMD_Access() {
		super(false, true);
	}
	
	@Override
	public boolean onCommand(CommandArgs cmd) {
		/*
		 *  Commands:
		 *  	allow/deny/disallow <zone> <player>
		 *      addowners|addowner <zone> <playerlist...>
		 */
		if (cmd.args[0].equalsIgnoreCase("allow")) {
			// args[0] is the subcommand word, args[1] the zone name and args[2] the player.
			allow(cmd.sender, cmd.args);
		} else if (cmd.args[0].equalsIgnoreCase("deny") || cmd.args[0].equalsIgnoreCase("disallow")) {
			deny(cmd.sender, cmd.args);
		} else if (cmd.args[0].equalsIgnoreCase("addowner") || cmd.args[0].equalsIgnoreCase("addowners")) {
			
			Channel channel = Channel.getFor(cmd.sender);
			// Player names are sorted by outcome for the two summary lines below.
			ArrayList<String> success = new ArrayList<>(), fail = new ArrayList<>();
			
			// The channel stops receiving while the loop runs, so the per-player replies from
			// allow are held back; it is reopened before the summary is sent.
			channel.denyReceiveMessages();
			// Players start at index 2, and each is passed to allow as "o:" plus the name, which
			// requests owner rank. For example, addowner home Bob Ann calls allow with {allow,
			// home, o:Bob} and then {allow, home, o:Ann}.
			for (int i=2; i<cmd.args.length; i++) {
				((allow(cmd.sender, channel, new String[] {"allow", cmd.args[1], "o:"+cmd.args[i]})) ? success : fail).add(cmd.args[i]);
			}
			channel.allowReceiveMessages();
			if (success.size() > 0) {
				// Joins names with coloured separators; [Bob, Ann] gives "Bob§3, §fAnn".
				String succLine = success.get(0); for (int i=1; i<success.size(); i++) { succLine += "§3, §f"+success.get(i); }
				channel.send("§3Ł~{Access.allowed.3+}", succLine+"§3");
			}
			if (fail.size() > 0) {
				String failLine = "§4Owners failed to added: §e"+fail.get(0); for (int i=1; i<fail.size(); i++) { failLine += "§4, §e"+fail.get(i); }
				channel.send(failLine);
			}
			
			
		} else {
			// Returning false signals that this subcommand was not handled here.
			return false;
		}
		return true;
	}
	
	protected void deny(CommandSender sender, String[] args) { deny(sender, Channel.getFor(sender), args); }
	
	/**
	 * The sender must be at least OWNER on the zone. Targets ranked above GLOBALLY_ALLOWED lose
	 * their entry (reset to NOT_SET). Targets above DENIED but not above GLOBALLY_ALLOWED are set
	 * to DENIED. Lower levels are left unchanged.
	 */
	public static void deny(CommandSender sender, Zone z, PlayerID id) {
		byte access = z.getAttributes().getAccessLevel(PlayerID.get(sender));
		Channel c = Channel.getFor(sender);
		if (access >= Access.OWNER) {
			access = z.getAttributes().getAccessLevel(id);
			if (access > Access.GLOBALLY_ALLOWED) {
				z.getAttributes().setAccess(id, Access.NOT_SET);
				// The key suffix selects the owner message ('3') or the member message ('2'),
				// based on the target's level before removal.
				c.send("§3Ł~{Access.left."+(access >= Access.OWNER ? '3' : '2')+"}", id.getPlayerName());
			} else
			if (access > Access.DENIED) {
				z.getAttributes().setAccess(id, Access.DENIED);
				sender.sendMessage("§3Player §f"+id.getPlayerName()+"§3 denied from the zone.");
			} else {
				sender.sendMessage("§7Player §f"+id.getPlayerName()+"§7 already denied from the zone.");
			}
		} else sender.sendMessage("§7You have not enough rights for the zone to do that.");
	}
	
	protected void deny(CommandSender sender, Channel channel, String[] args) {
		// A null sender is not refused by this check; any other non-player sender, such as the
		// console, is.
		if (!(sender==null) && !(sender instanceof Player)) {
			channel.send("§7This command only usable for player now.");
			return;
		}
		// Expects exactly deny <zone> <player>; any other count only prints the usage line.
		if (args.length==3) {
			// An o: prefix is stripped so that the plain name is looked up; on deny it has no
			// other effect.
			if (args[2].toLowerCase().startsWith("o:")) args[2] = args[2].substring(2);
			
			Zone z = _searchZone(sender, channel, args[1], true);
			if (z == null) {
				channel.send("§7Ł~{Error.nozone}", args[1]);
				return;
			}
			
			PlayerID id = PlayerID.get(args[2]);
			OfflinePlayer offp = id.getOfflinePlayer();
			// Kept as Byte: null means the zone holds no level for this player, and the else
			// branch below handles and logs that case as a stranger.
			Byte access = z.getAttributes().getAccessLevel(id);
			
			PlayerID callerID = PlayerID.get(sender); Byte callerAccess = z.getAttributes().getAccessLevel(callerID);
			
			// Owners need zone.access.modify.owned; zone.access.modify.all allows the change
			// whatever the caller's level.
			if ((callerAccess >= Access.OWNER && sender.hasPermission("zone.access.modify.owned")) || sender.hasPermission("zone.access.modify.all")) {
				if (access != null) {
					if (access >= Access.OWNER) {
						// An owner can be removed only by a strictly higher-ranked caller, by
						// themselves, or by a holder of zure.admin; two equal owners cannot remove
						// each other.
						if (callerAccess > access || id.equals(callerID) || sender.hasPermission("zure.admin")) {
							z.getAttributes().setAccess(id, Access.NOT_SET);
							channel.send(id.equals(callerID) ? "Ł~{Access.left.3me}" : "Ł~{Access.left.3}", id.getPlayerName());
							ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" gave up the right to own zone: "+z.getName());
						} else sender.sendMessage("§7You cannot deny player §f"+id.getPlayerName()+"§7 from zone: §f"+z.getName());
					} else if (access == Access.MEMBER) {
						z.getAttributes().setAccess(id, Access.NOT_SET);
						channel.send("Ł~{Access.left.2}", id.getPlayerName());
						ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" removed member "+id.getPlayerName()+" from zone: "+z.getName());
					} else if (access == Access.GLOBALLY_ALLOWED || access == Access.NOT_SET || access == Access.GLOBALLY_DENIED) {
						z.getAttributes().setAccess(id, Access.DENIED);
						channel.send("§3Ł~{Access.denied}", id.getPlayerName(), z.getName());
						ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" denied "+id.getPlayerName()+" from zone: "+z.getName());
					} else if (access < Access.GLOBALLY_DENIED) {
						sender.sendMessage("§7Player §f"+id.getPlayerName()+"§r§7 is already denied from zone: §f"+z.getName());
					}
					
				} else {
					// The sender is warned about a player unknown to the server, and a known
					// online target is notified directly. The DENIED entry is stored in either
					// case.
					if (offp==null || offp.hasPlayedBefore() == false) {
						channel.send("Ł~{Warning.stranger}");
					} else if (offp.isOnline()) PlayerProfile.get(id).getChannel().send("Ł~{Access.prohibited}", z.getName());
					z.getAttributes().setAccess(id, Access.DENIED);
					channel.send("§3Player "+id.getPlayerName()+"§r§3 is now denied from the zone.");
					ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" denied stranger "+id.getPlayerName()+" from zone "+z.getName());
				}
			} else channel.send("§7You cannot modify access for zone: §f"+z.getName());
		} else
			channel.send("§7Usage: /zone deny <Ł~{_Zone}> <Ł~{_General.player}>");
	}
	
	protected static boolean allow(CommandSender sender, String[] args) {
		return allow(sender, Channel.getFor(sender), args);
	}
	
	/**
	 * Returns true only when a level was changed. A denied target is reset to NOT_SET rather than
	 * promoted, so reaching MEMBER takes a second call: DENIED becomes NOT_SET, then NOT_SET
	 * becomes MEMBER.
	 */
	public static boolean allow(CommandSender sender, Zone z, PlayerID id) {
		byte access = z.getAttributes().getAccessLevel(PlayerID.get(sender));
		Channel channel = Channel.getFor(sender);
		if (access >= Access.OWNER) {
			access = z.getAttributes().getAccessLevel(id);
			if (access <= Access.DENIED) {
				z.getAttributes().setAccess(id, Access.NOT_SET);
				sender.sendMessage("§3Deny for player §f"+id.getPlayerName()+"§3 removed.");
			} else if (access < Access.MEMBER) {
				z.getAttributes().setAccess(id, Access.MEMBER);
				channel.send("§3Ł~{Access.allow_2}", id.getPlayerName());
			} else {
				channel.send("§7Player §f"+id.getPlayerName()+"§7 is already member of the zone.");
				return false;
			}
			return true;
		} else channel.send("§7You have not enough rights for the zone to do that.");
		return false;
	}
	
	protected static boolean allow(CommandSender sender, Channel channel, String[] args) {
		// Only Player senders get past this check; null fails the instanceof test anyway.
		if (!(sender==null) && (sender instanceof Player)) {
			if (args.length==3) {
				Zone z = _searchZone(sender, channel, args[1], true);
				if (z != null) {
					boolean toOwner = false;
					// toOwner marks the addowner path, where o:Name requests owner rank instead of
					// membership.
					if (args[2].toLowerCase().startsWith("o:")) { toOwner = true; args[2] = args[2].substring(2); }
					
					PlayerID id = PlayerID.get(args[2]);
					OfflinePlayer offp = id.getOfflinePlayer();
					
					Byte access = z.getAttributes().getAccessLevel(id);
					
					PlayerID callerID = PlayerID.get(sender); Byte callerAccess = z.getAttributes().getAccessLevel(callerID);
					
					if ((callerAccess >= Access.OWNER && sender.hasPermission("zone.access.modify.owned")) || sender.hasPermission("zone.access.modify.all")) {
						// With no existing entry the player becomes a MEMBER even when toOwner is
						// set, and this counts as a success. The notice about never having played
						// does not stop the change.
						if (access == null) {
							if (offp==null || offp.hasPlayedBefore() == false)
								channel.send("§7Player §f"+args[2]+"§r§7has not played on the server before.");
							z.getAttributes().setAccess(id, Access.MEMBER);
							channel.send("§3Player "+id.getPlayerName()+"§r§3 is now member of the zone.");
							ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" added stranger "+id.getPlayerName()+" to zone "+z.getName()+" as member");
							return true;
						} else {
							if (toOwner) {
								// Any level other than OWNER, including a denied one, is replaced
								// by OWNER in one step.
								if (access != Access.OWNER) {
									z.getAttributes().setAccess(id, Access.OWNER);
									channel.send("§2Player §f"+id.getPlayerName()+"§r§2 is now owner of the zone.");
									ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" promoted "+id.getPlayerName()+" to owner on zone "+z.getName());
									return true;
								} else {
									channel.send("§3Player §f"+id.getPlayerName()+"§r§3 is already owner of the zone.");
								}
							} else {
								// Same order as the static allow: a deny is removed first, and
								// membership needs a later call.
								if (access <= Access.DENIED) {
									z.getAttributes().setAccess(id, Access.NOT_SET);
									channel.send("§2Player §f"+id.getPlayerName()+"§r§2 is now not denied from the zone.");
									ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" removed deny from "+id.getPlayerName()+" on zone "+z.getName());
									return true;
								} else
								if (access < Access.MEMBER) {
									z.getAttributes().setAccess(id, Access.MEMBER);
									channel.send("§2Player §f"+id.getPlayerName()+"§r§2 is now member zone.");
									ZureZones.getInstance().getLogger().logGeneral(sender.getName()+" added "+id.getPlayerName()+" to zone "+z.getName()+" as member");
									return true;
								} else
								if (access == Access.MEMBER) {
									channel.send("§7Player §f"+id.getPlayerName()+"§r§7 is already member of the zone.");
								} else {
									channel.send("§3Player §f"+id.getPlayerName()+"§r§7 is already owner of the zone.");
								}
							}
						}
					} else channel.send("§7You cannot modify access for zone: §f"+z.getName());
				} else channel.send("§7Zone not found: §f"+args[1]);
			} else
				channel.send("§7Usage: /zone allow <zone> <player>");
		} else 
			channel.send("§7This command only usable for player now.");
		// Every refusal and no-op path ends here, and addowner counts the false result as a
		// failure.
		return false;
	}
}
