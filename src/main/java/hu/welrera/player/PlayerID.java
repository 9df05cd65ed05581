/*
 * Wraps a player's identity in one shared object per player: get normalises its input through
 * Convert.toActual and returns the registered instance holding that id, creating and registering
 * one if none matches. As usesUUID returns false, the id that get stores is a player name, and a
 * UUID or UUID-shaped string becomes the name of a player who has played before, or null.
 * Accessors re-normalise id before use, and the Cache registry is pruned of cleared references and
 * instances whose id no longer converts.
 */
package hu.welrera.player;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Warning;
import org.bukkit.entity.Player;

/**
 * 
 * @version 3.1.1 cache
 * Use the static getClassVersion() method to get it!
 *
 */
public class PlayerID {

	
	public static final String getClassVersion() { return "3.1.1 cache"; }
	/**
	 * Registry of every PlayerID created. Weak references let unused instances be collected, and
	 * cleared entries are pruned during get. The list is read and changed under its own lock, as
	 * the finalizer thread prunes it too.
	 */
	public static final class Cache {
		
		public static int getInstanceCount() { return instanceList.size(); }
		public static Iterator<WeakReference<PlayerID>> getInstanceBuffer() {
			return instanceList.iterator();
		}
		private static ArrayList<WeakReference<PlayerID>> instanceList = new ArrayList<WeakReference<PlayerID>>();
		
	}
	
	
	
	
	public Object id;
	
	private PlayerID() {
		synchronized (Cache.instanceList) {
			Cache.instanceList.add(new WeakReference<PlayerID>(this));
		}
	}
	
	public static PlayerID get(Object id) {
		// A PlayerID comes back as it is, without normalising.
		if (id instanceof PlayerID) return (PlayerID) id;
		
		Object cid = Convert.toActual(id);
		// Returning the first live match gives one instance per player while it stays reachable,
		// so maps keyed by PlayerID find earlier entries. Null input, or an id that converts to
		// null, returns null.
		if (cid != null) synchronized (Cache.instanceList) {
			Iterator<WeakReference<PlayerID>> ite = Cache.instanceList.iterator();
			
				while (ite.hasNext()) {
					WeakReference<PlayerID> wrpid = ite.next();
					if (wrpid != null && wrpid.get() != null) {
						// getCorrectId re-normalises each entry's id in place during the scan;
						// entries whose id becomes null are dropped.
						Object obj = wrpid.get().getCorrectId();
						if (obj == null) ite.remove();
						else if (obj.equals(cid)) return wrpid.get();
					} else ite.remove();
				}
			PlayerID npid = new PlayerID();
			npid.id = cid;
			return npid;
		}
		else return null;
	}
	
	@Deprecated public static PlayerID fromObject(Object obj) {
		
		return get(obj);
	}
	
	@Deprecated public static PlayerID fromPlayer(OfflinePlayer player) {
		return get(player);
	}
	@Deprecated public static PlayerID fromString(String str) {
		return get(str);
	}
	
	@Deprecated public static PlayerID fromName(String name) {
		return get(name);
	}
	@Deprecated public static PlayerID fromUUID(UUID id) {
		return get(id);
	}
	
	public Object getIdentifier() {
		return getCorrectId();
		
	}
	
	
	public Player getPlayer() {
		// id is normalised first; a name finds an online player by name, a UUID by UUID, and
		// anything else gives null.
		applyCorrectId(id);
		Player player = null;
		if (id != null) {
			if (id instanceof UUID)
				player = Bukkit.getPlayer((UUID) id);
			else if (id instanceof String)
				player = Bukkit.getPlayer((String) id);
		}
		return player;
	}
	public OfflinePlayer getOfflinePlayer() {
		applyCorrectId(id);
		OfflinePlayer player = null;
		if (id != null) {
			if (id instanceof UUID)
				player = Bukkit.getOfflinePlayer((UUID) id);
			else if (id instanceof String)
				player = Bukkit.getOfflinePlayer((String) id);
		}
		return player;
	}
	public String getPlayerName() {
		applyCorrectId(id);
		String name = null;
		if (id!=null) {
			if (id instanceof UUID)
				name = Bukkit.getOfflinePlayer((UUID) id).getName();
			else if (id instanceof String)
				name = (String) id;
		}
		return name;
	}
	
	@Deprecated
	@Warning(reason = "Use the PlayerID.Convert.toActual() method instead.")
	private Object getCorrectId() {
		id = Convert.toActual(id);
		return id;
	}
	private Object applyCorrectId(Object id) {
		this.id = Convert.toActual(id); 
		return this.id;
	}
	
	// No longer has any effect.
	@Deprecated public static void setUseOfUUID(boolean value) { }
	
	public boolean isIdentifierOfPlayer(OfflinePlayer player) {
		if (player!=null) {
			if (id==null) return false;
			if (id instanceof UUID)
				return player.getUniqueId().toString().equals(((UUID) id).toString());
			if (id instanceof String) 
				return player.getName().equalsIgnoreCase((String) id);
			return id.equals(player);
		}
		return false;
	}
	
	@Override
	public String toString() {
		getCorrectId();
		if (id instanceof UUID)
			return ((UUID) id).toString();
		return (String) id;
	}
	public PlayerID clone() {
		// The copy is registered as a separate instance with the same id; get keeps returning the
		// earlier-registered one while it is alive.
		PlayerID player = new PlayerID();
		player.id = id;
		return player;
	}
	@Deprecated
	private static PlayerID getAlreadyRegistered(PlayerID id) {
		// Use PlayerID.get(Object) instead, it searches the already registered instances.
		return null;
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		
		synchronized (Cache.instanceList) {
			Cache.instanceList.remove(this);
			this.id = null;
			ListIterator<WeakReference<PlayerID>> li;
			// The loop prunes cleared references and instances whose id normalises to null, under
			// the same lock get uses.
			for (li = Cache.instanceList.listIterator(); li.hasNext();) {
				WeakReference<PlayerID> wrpid = li.next();
				if (wrpid != null && wrpid.get() != null) {
					Object obj = wrpid.get().getCorrectId();
					if (obj == null) li.remove();
				} else li.remove();
			}
		}
		super.finalize();
	}
	
	
	public static final class Convert {
		
		public static UUID toUUID(String str) {
			
			UUID id = null;
			// A string that parses as a UUID is used directly; otherwise it is taken as a name and
			// resolved only for a player who has played before.
			try { id = UUID.fromString(str); } catch (Exception ex) { id = null; }
			
			if (id!=null) return id;
			OfflinePlayer offp = Bukkit.getOfflinePlayer(str);
			return (offp.hasPlayedBefore())?offp.getUniqueId():null;
		}
		
		public static UUID toUUID(OfflinePlayer player) { return (player!=null)?player.getUniqueId():null; }
		
		public static UUID toUUID(Object obj) {
			if (obj == null) return null;
			if (obj instanceof UUID) return ((UUID) obj); // if so, object is the ID
			else if (obj instanceof PlayerID) return (((PlayerID) obj).id instanceof UUID)
					?(UUID)((PlayerID) obj).id // if the identifier is UUID, return it
					:toUUID(((PlayerID) obj).id); // else (if it is a String), try to convert to UUID
			else if (obj instanceof String) return toUUID((String) obj); // try to convert to UUID
			else if (obj instanceof OfflinePlayer) return toUUID((OfflinePlayer) obj); // convert offline player
			else return null;
		}
		
		public static String toName(UUID id) {
			OfflinePlayer offp = Bukkit.getOfflinePlayer(id);
			return (offp.hasPlayedBefore())?offp.getName():null;
		}
		public static String toName(OfflinePlayer player) { return (player!=null)?player.getName():null; }
		public static String toName(String string) {
			// A UUID-shaped string becomes the name of a known player or null; any other string is
			// the name unchanged, e.g. "abc" stays "abc".
			UUID id = null; try { id = UUID.fromString(string); } catch (Exception ex) { id = null; }
			if (id!=null) {
				OfflinePlayer offp = Bukkit.getOfflinePlayer(id);
				return (offp!=null) ?((offp.hasPlayedBefore())?offp.getName():null) :null ;
			}
			else return string;
		}
		
		public static String toName(Object obj) {
			if (obj == null) return null;
			// Any other type, including a PlayerID, gives null.
			if (obj instanceof String) return toName((String) obj); else
			if (obj instanceof UUID) return toName((UUID) obj); else
			if (obj instanceof OfflinePlayer) return toName((OfflinePlayer) obj); else
			return null;
		}
		
		public static Object toActual(Object id) {
			return (usesUUID())?toUUID(id):toName(id);
		}

	}
	
	public static boolean usesUUID() { return false; }
	
}
