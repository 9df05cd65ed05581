package hu.welrera.player;

import hu.welrera.utils.Localization;
import hu.welrera.utils.LocalizedChannel;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Player instance profile
 * 
 * @See PlayerID
 * 
 */
public class PlayerProfile {
	public static enum ComplexityLevel {
		SIMPLEST,
		SIMPLE,
		DETAILED
	}
	/**
	 * Set only by get(PlayerID) when the profile is created.
	 */
	Player player;
	public Player getPlayer(){
		return player;
	}
	
	
	
	Zone current = null;
	/**
	 * @return the zone with the highest priority the player is located in, or null if the player is not inside any zones.
	 */
	@Deprecated public Zone getCurrentZone(){
		return current;
	}
	@Deprecated public void refreshCurrentZone(){
		Zone z = getCurrentZone();
		if(z == null || !z.getRegion().contains(player.getLocation())){
			current = ZoneManager.getInstance().getZoneAt(player.getLocation());
		}
	}
	
	
	@Deprecated public ArrayList<Zone> listOwnedZones(){
		return null;
	}
	@Deprecated public ArrayList<Zone> listOwnedZones(World w){
		return null;
	}
	@Deprecated public ArrayList<Zone> listOwnerZones(String world){
		return null;
	}

	
	
	@Deprecated /** @return true if the player is online and in the server */
	public boolean isOnline(){
		if(player != null) return true;
		return false;
	}
	protected ArrayList<Zone> zonesIn = new ArrayList<Zone>();
	/**
	 * @return true if the player was inside of the zone in the moment the method was called.
	 */
	public boolean isInZone(Zone z){
		return zonesIn.contains(z);
	}
	/**
	 * Called when the player enters a zone
	 * 
	 * @param z / The zone the player entered
	 */
	public void entersZone(Zone z){
		// Entering a zone already in the list changes nothing.
		if(!zonesIn.contains(z)){
			zonesIn.add(z);
			// Only a strictly higher priority replaces current, so on a tie the zone entered first
			// stays current.
			if(current == null || current.getPriority() < z.getPriority()) current = z;
		}
	}
	/**
	 * Called when a player leaves a zone
	 * 
	 * @param z / The zone the player left
	 */
	public void leavesZone(Zone z){
		// Leaving a zone not in the list changes nothing.
		if(zonesIn.contains(z)){
			zonesIn.remove(z);
			if(current == z){
				// The replacement is the highest-priority remaining zone. Because the comparison
				// is strict, the earliest zone in the list wins a tie.
				if(zonesIn.size() > 0){
					current = zonesIn.get(0);
					for(int i = 1; i < zonesIn.size(); i++){ if(zonesIn.get(i).getPriority() > current.getPriority()) current = zonesIn.get(i); }
				}else current = null;
			}
		}
	}
	
	/**
	 * Returns a uniquely specified profile of a player by the server.
	 */
	public static PlayerProfile get(Player player){ return get(PlayerID.get(player)); }
	/**
	 * Returns a uniquely specified profile of a player by the server.
	 */
	public static PlayerProfile get(PlayerID player){
		// One profile is kept per PlayerID. Later calls return the cached instance.
		if(profiles.containsKey(player)) return profiles.get(player);
		
		PlayerProfile profile = new PlayerProfile();
		profile.player = player.getPlayer();
		// A player who is not online gets a profile that is neither located nor kept.
		if(profile.player == null) return profile;
		// The zone list starts from the zones at the player's position when the profile is built.
		profile.zonesIn = ZoneManager.getInstance().getZonesAt(profile.player.getLocation()).getArrayList();
		// current is picked as entersZone picks it: the highest priority, the earliest on a tie.
		for(Zone z : profile.zonesIn){ if(profile.current == null || profile.current.getPriority() < z.getPriority()) profile.current = z; }
		// The last allowed location starts as the position at creation.
		profile.lastLoc = profile.player.getLocation();
		profiles.put(player, profile);
		
		return profile;
	}
	
	protected static HashMap<PlayerID, PlayerProfile> profiles = new HashMap<PlayerID, PlayerProfile>();
	private Location lastLoc;

	public List<Zone> getZonesIn() {
		return zonesIn;
	}

	public Location getLastAllowedLocation() {
		return lastLoc;
	}
	public void setLastAllowedLocation(Location location) {
		lastLoc = location;
	}
	
	public Localization getLocalization(){
		return getChannel().getLanguage();
	}
	
	/**
	 * Held weakly, so once no caller keeps the channel it can be collected and a fresh one is
	 * built on the next call.
	 */
	private WeakReference<LocalizedChannel> channel = null;

	public LocalizedChannel getChannel() {
		if(channel != null && channel.get() != null) return channel.get();
		
		LocalizedChannel rc = new LocalizedChannel(getPlayer());
		channel = new WeakReference<LocalizedChannel>(rc);
		// rc is still strongly held here, so get() cannot have been cleared yet.
		return channel.get();
	}
}
