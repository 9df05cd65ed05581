package hu.welrera.player;

import hu.welrera.zone.ZoneRegion;

import java.util.HashMap;

import org.bukkit.entity.Player;

/**
 * Keys are PlayerID instances, and PlayerID does not override equals. Lookups therefore need the
 * instance returned by PlayerID.get.
 */
public final class PlayerManager {
	
	
	
	public PlayerProfile getPlayerProfile(PlayerID player) {
		return null;
	}
	
	 // Player selections, for command, world editing.
	private HashMap<PlayerID, ZoneRegion> sels = new HashMap<PlayerID, ZoneRegion>();
	public ZoneRegion getSelection(PlayerID player) { return sels.get(player); }
	public void setSelection(PlayerID id, ZoneRegion sel) { sels.put(id, sel); }
	
	 // Player actions, such as selecting or checking zones.
	private HashMap<PlayerID, PlayerAction> actions = new HashMap<PlayerID, PlayerAction>();
	public boolean isDoingAction(PlayerID id) { return actions.containsKey(id); }
	public PlayerAction getAction(PlayerID id) { return actions.get(id); }
	public void setAction(PlayerID id, PlayerAction action) {
		// The previous action is interrupted, with its message, before it is replaced.
		interruptAction(id);
		actions.put(id, action);
	}
	/**
	 * The message goes only to an online player, and a null message sends nothing. The action's
	 * onInterrupt is not called from here.
	 */
	public boolean interruptAction(PlayerID id) {
		PlayerAction a;
		if ((a = getAction(id)) != null) {
			Player p = id.getPlayer();
			if (p != null) {
				String msg = a.getInterruptMessage();
				if (msg != null)
					p.sendMessage("§7"+msg);
			}
			actions.remove(id);
			return true;
		}
		return false;
	}
	
	/**
	 * Removes the action without a message. PlayerAction.complete uses this.
	 */
	public boolean removeAction(PlayerID player) {
		if (actions.containsKey(player)) {
			actions.remove(player);
			return true;
		}
		else return false;
	}
	
	public boolean clearSelection(PlayerID player) {
		if (sels.containsKey(player)) {
			sels.remove(player);
			return true;
		}
		else return false;
	}
	
	/**
	 * Removes both entries and the player's profile without messages or callbacks, so a running
	 * action keeps its running flag set. A player who joins again gets a new profile.
	 */
	public void clearData(PlayerID player) {
		sels.remove(player);
		actions.remove(player);
		PlayerProfile.profiles.remove(player);
	}
	
	
}
