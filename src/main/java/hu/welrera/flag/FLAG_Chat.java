/*
 * Keeps per-zone chat rules as Boolean flag nodes, CHAT-SEND and CHAT-RECEIVE, on zone attributes.
 * onChat enforces them on a chat event: it finds the sender's current zone, cancels the event if
 * sending is denied, and otherwise removes recipients for whom receiving is denied. modifyZoneFlag
 * turns command arguments into those nodes. addSaveData and loadData move the nodes to and from a
 * CHAT tag. Both checks treat an unset node as allowed.
 */
package hu.welrera.flag;

import com.google.common.collect.Lists;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Tag;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class FLAG_Chat extends ZoneFlag.Craft {
	/**
	 * Single shared instance; the private constructor keeps it the only one.
	 */
	public static final FLAG_Chat THIS = new FLAG_Chat();

	private FLAG_Chat() {}

	@Deprecated
	@Override
	public boolean hasValue(ZoneAttributes zone) {
		// Reports false whether or not any CHAT node is set.
		return false;
	}

	/**
	 * Returns the flag name.
	 * @return "Chat"
	 */
	@Override
	public String getName() {
		return "Chat";
	}

	@Deprecated
	public static boolean canReceiveMessage(Zone zone, Player player) {
		// A player with the bypass permission passes before the zone is read.
		if (player.hasPermission(ZureZones.Permissions.FlagBypass("chat.receive")))
			return true;
		// An unset node, or one that is not a Boolean, falls through to true, so chat is open by
		// default. onChat passes the sender's zone here, not the recipient's zone.
		final Object node = zone.getAttributes().getFlagNode("CHAT-RECEIVE");
		if ((node != null) && (node instanceof Boolean))
			return (boolean) node;
		return true;
	}

	@Deprecated
	public static boolean canSendMessage(Zone zone, Player player) {
		// The send check has the same order as the receive check: bypass permission first, then
		// the CHAT-SEND node, then a default of true.
		if (player.hasPermission(ZureZones.Permissions.FlagBypass("chat.send")))
			return true;
		final Object node = zone.getAttributes().getFlagNode("CHAT-SEND");
		if ((node != null) && (node instanceof Boolean))
			return (boolean) node;
		return true;
	}

	/**
	 * Denies the whole message, with a notice, when the sender may not send, and then returns
	 * false. Otherwise it returns true only if at least one recipient was removed. The receive
	 * rule is read from the sender's zone for every recipient; a sender in no zone is not
	 * restricted.
	 */
	public static boolean onChat(AsyncPlayerChatEvent event) {
		final PlayerProfile profile = PlayerProfile.get(event.getPlayer());
		final Zone z = profile.getCurrentZone();
		// A sender in no zone returns false and leaves the recipients alone.
		if (z == null)
			return false;
		if (!canSendMessage(z, event.getPlayer())) {
			event.getPlayer().sendMessage("§7You cannot send messages from this zone.");
			event.setCancelled(true);
			return false;
		}
		boolean blocked = false;
		// Recipients are dropped through Iterator.remove, so the set can change while it is walked
		// without a ConcurrentModificationException.
		Iterator<Player> ite = event.getRecipients().iterator();
		while (ite.hasNext())
			if (!canReceiveMessage(z, ite.next())) {
				ite.remove();
				blocked = true;
			}
		return blocked;
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		boolean send = false;
		// Rewrites the aliases so the code below only reads args[1]. For example, ["talk","deny"]
		// becomes ["msg","send","deny"] and ["hear","allow"] becomes ["msg","get","allow"]. args
		// must hold at least one element.
		if (((send = args[0].equalsIgnoreCase("talk")) == true) || args[0].equalsIgnoreCase("listen") || args[0].equalsIgnoreCase("hear")) {
			final ArrayList<String> argList = Lists.newArrayList(args);
			argList.remove(0);
			argList.add(0, "msg");
			argList.add(1, (send ? "send" : "get"));
			args = argList.toArray(new String[argList.size()]);
		}
		// A single argument prints fixed help text and stores nothing.
		if (args.length == 1) {
			sender.sendMessage("§7Not written yet.");
			sender.sendMessage("§3  Send: §aallow");
			sender.sendMessage("§7    ..msg send");
			sender.sendMessage("§3  Receive: §aallow");
			sender.sendMessage("§7    ..msg receive");
		} else if ((send = args[1].equalsIgnoreCase("send")) || args[1].equalsIgnoreCase("receive") || args[1].equalsIgnoreCase("get")) {
			if (args.length == 2)
				sender.sendMessage("§7Globally: §fallow§7/§fdeny");
			else {
				final boolean allow;
				// allow is true only for "allow". Any word other than "allow" or "deny" is
				// rejected without a change.
				if (!(allow = args[2].equalsIgnoreCase("allow")) && !args[2].equalsIgnoreCase("deny"))
					sender.sendMessage("§7Unknown chat flag data.");
				else {
					// The value is stored as a Boolean, the only type that canSendMessage and
					// canReceiveMessage read.
					data.setFlagNode(send ? "CHAT-SEND" : "CHAT-RECEIVE", allow);
					sender.sendMessage("§2" + (send ? "Sending" : "Receiving") + " messages is now " + (allow ? "allowed." : "denied."));
				}
			}
		}
		// Returns false on every path, including after a successful change.
		return false;
	}

	/**
	 * Returns true, if the name is matching with the flag name.
	 */
	@Override
	public boolean matchName(String name) {
		// The whole name must match, ignoring case. For example, "MSG" matches but "chats" does
		// not.
		return NAME.matcher(name).matches();
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// Writes a CHAT child holding the SEND and RECEIVE values, only when one of them is set.
		if (zone.getFlagNode("CHAT-SEND") == null && zone.getFlagNode("CHAT-RECEIVE") == null)
			return;
		// Child values are String.valueOf of the stored node, so a Boolean is written as "true" or
		// "false".
		final Tag.Data CHAT = new Tag.Data("CHAT");
		for (String key : new String[] { "SEND", "RECEIVE" })
			if (zone.getFlagNode("CHAT-" + key) != null)
				CHAT.putChild(key, String.valueOf(zone.getFlagNode("CHAT-" + key)));
		data.putChild(CHAT);
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag CHAT = data.getChild("CHAT");
		if (CHAT == null)
			return;
		// Each child key is upper-cased and prefixed with CHAT-, so any child key is accepted.
		// Boolean.valueOf gives false for any text other than "true", ignoring case.
		for (Tag value : CHAT)
			zone.setFlagNode("CHAT-" + value.getKey().toUpperCase(), Boolean.valueOf(value.getValue()));
	}

	/**
	 * The alternatives include talk, listen and hear, the same words that modifyZoneFlag rewrites.
	 */
	private static final Pattern NAME = Pattern.compile("(chat|text|message|msg|talk|listen|hear)", Pattern.CASE_INSENSITIVE);
}
