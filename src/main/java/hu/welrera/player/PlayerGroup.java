/*
 * Keeps a group's members as a list of player names, so each lookup by UUID or PlayerID is turned
 * into a name first. Add and remove methods report whether the list changed; names match exactly,
 * case included, and duplicates are refused.
 */
package hu.welrera.player;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class PlayerGroup {
	
	private ArrayList<String> players = new ArrayList<String>();
	
	
	public boolean isMember(PlayerID player) {
		// A UUID of a player who never played gives no PlayerID, and so no member.
		return player != null && players.contains(player.getPlayerName());
	}
	public boolean isMember(UUID id) {
		return isMember(PlayerID.get(id));
	}
	public boolean isMember(String name) {
		return players.contains(name);
	}
	
	public boolean addPlayer(String name) {
		if (!players.contains(name)) {
			players.add(name);
			return true;
		} else
			return false;
	}
	public boolean addPlayer(UUID id) {
		// A UUID is accepted only for a player who has played before and has a known name, since
		// only the name is stored.
		OfflinePlayer offp = Bukkit.getOfflinePlayer(id);
		
		if (offp!=null) {
			if (offp.hasPlayedBefore()) {
				String name = offp.getName();
				if (name!=null && !players.contains(name)) {
					players.add(name); return true; }
				else return false;
			}
		}
		
		return false;
	}
	public boolean addPlayer(PlayerID player) {
		
		String name = player.getPlayerName();
		if (name!=null && !players.contains(name)) {players.add(name); return true; } else return false;
			
	}
	
	public boolean removePlayer(String name) {
		if (players.contains(name)) {
			players.remove(name);
			return true;
		}
		else
			return false;
	}
	public boolean removePlayer(UUID id) {
		
		OfflinePlayer offp = Bukkit.getOfflinePlayer(id);
		
		if (offp!=null) {
			if (offp.hasPlayedBefore()) {
				String name = offp.getName();
				if (name!=null)
					return players.remove(name);
			}
		}
		return false;
	}
	public boolean removePlayer(PlayerID player) {
		// usesUUID returns false, so removal goes by the player's name.
		return PlayerID.usesUUID()?
				removePlayer(PlayerID.Convert.toUUID(player))
						:removePlayer(player.getPlayerName());
	}
	
}
