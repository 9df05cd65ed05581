/*
 * Holds one zone's settings: per-player access levels keyed by player name, a map of flag nodes,
 * and a parent that starts as a name and is resolved to a Zone on demand. Zone.Data creates it and
 * sets linkedZone, through which the name, priority, region and global zone are reached. load
 * reads access entries and lets each registered ZoneFlag read its part of the flags child.
 * saveIntoTag writes levels as numbers and delegates flags to ZoneFlags. setAccess saves the
 * linked zone after each change, so edits persist at once.
 */
package hu.welrera.zone;

import hu.welrera.ZureZones;
import hu.welrera.flag.FLAG_GlobalAccess;
import hu.welrera.flag.FLAG_Lock;
import hu.welrera.flag.ZoneFlag;
import hu.welrera.flag.ZoneFlags;
import hu.welrera.player.PlayerID;
import hu.welrera.utils.Tag;

import java.util.HashMap;

public class ZoneAttributes implements AttributeContainer, TreeData, Cloneable{
	
	// ===========================================================================
	// Implements TreeData
	// ===========================================================================
	@Override
	public String getName() {
		return linkedZone!=null?linkedZone.getName():null;
	}
	
	// ===========================================================================
	// ===========================================================================
		
		Zone linkedZone=null;
		
		public Zone getZone() {
			return linkedZone;
		}
	
	// ===========================================================================	
	// Put a get, set et property stb methods here instead of Zone	
	// ===========================================================================
		
		public boolean changeProperty(String property, String value) {
			try {
				// A parent is stored as the given text and works even without a linked zone;
				// getParent resolves it later. The other properties go to the linked zone, and any
				// exception, such as a non-numeric priority, yields false.
				if (property.equalsIgnoreCase("parent"))
					synchronized ("parent") {
						parent=value;
						return true;
					}
				if (linkedZone==null)
					return false;
				if (property.equalsIgnoreCase("name")) {
					linkedZone.setName(value);
					return true;
				} else if (property.equalsIgnoreCase("priority")) {
					linkedZone.setPriority(Integer.parseInt(value));
					return true;
				} else if (property.equalsIgnoreCase("region") || property.equalsIgnoreCase("formula")) {
					linkedZone.setRegion(Formula.fromString(value).toRegion());
					return true;
				} else
					return false;			
			} catch (Exception e) {
				return false;
			}
		}
		
	
	// ===========================================================================	
	// Lock & access
	// ===========================================================================
	
		public boolean isLocked() {
			// The emergency lock overrides the per-zone lock check.
			return (FLAG_Lock.isEmergencyLock()) ||FLAG_Lock.hasLock(this);
		}
	
		@Deprecated
		public byte getLockLevel() {		
			return 0;
		}	
		
		private HashMap<String, Byte> accesses= new HashMap<String, Byte>();

		@Deprecated
		public Object getAccessNode(PlayerID id) {
			if (accesses.containsKey(id)) return id;
			
			if (accesses.containsKey(id.getPlayerName())) return id.getPlayerName();
			
			if (accesses.containsKey(id.getIdentifier())) return id.getIdentifier();
			
			return null;
		}

		public Byte getAccessLevel(PlayerID player) {
			// An explicit entry wins, matched by mapping each stored key back through
			// PlayerID.get. Without one, the global-access flag decides between the two global
			// levels.
			for (String s : accesses.keySet())
				if (PlayerID.get(s).equals(player))
					return accesses.get(s);
			
			return FLAG_GlobalAccess.isGlobalAccessEnabled(this)?Access.GLOBALLY_ALLOWED:Access.GLOBALLY_DENIED;
		}
		
		public void setAccess(PlayerID player, byte access) {
			// NOT_SET removes the name's entry and saves only if one existed. Any other level is
			// stored under the player name and saved at once.
			if (access==Access.NOT_SET) {
				if (accesses.containsKey(player.getPlayerName())) {				
					accesses.remove(player.getPlayerName());
					saveLinkedZone();
				}				
			} else {
				accesses.put(player.getPlayerName(), access);
				saveLinkedZone();
			}
		}
		
		private void saveLinkedZone() {
			if (linkedZone!=null) {
				linkedZone.save();
			}			
		}
		
		// Not thread safe yet
		public String getAccessLine() {
			// Entries at or below denied, equal to member, or at or above owner get a colour-coded
			// prefix. Levels between denied and member, such as 0, are left out. With no entries
			// at all, the result is null.
			if (accesses.size()>0) {
				String line= new String();
				for (String key: accesses.keySet()) {
					byte val = accesses.get(key);
					if (val<=Access.DENIED)
						line+="§3-§7";
					else if (val==Access.MEMBER)
						line+="§3+§f";
					else if (val>=Access.OWNER)
						line+="§3o:§f";
					else continue;
				
					line+= key+' ';
				}
			
				return line.trim();
			} else return null;
		}	
	
	// ===========================================================================	
	// Flag methods
	// ===========================================================================
		private HashMap<String, Object> flagNodes = new HashMap<String, Object>();
		
		public Object getFlagNode(String key) {
			
			synchronized ("flag") {
				return flagNodes.get(key);
			}			
		}				
		
		public void setFlagNode(String key, Object val) {
			synchronized (flagNodes) {
				// A null value removes the key, so no null is stored this way.
				if (val!=null)
					flagNodes.put(key, val);
				else
					flagNodes.remove(key);
			}
		}		
		
		public void setFlagNodes(String[] keys, Object[] vals) {
			synchronized (flagNodes) {
				// Keys and values are paired by index, so vals must be at least as long as keys;
				// nulls are stored as given here.
				for (int i=0;i<keys.length;i++)				
					flagNodes.put(keys[i], vals[i]);
			}			
		}
					
		public void clearFlagNode(String key) {
			synchronized (flagNodes) {
				if (flagNodes.containsKey(key))
					flagNodes.remove(key);
			}
		}
		
		public boolean hasFlagNode(String flagKey) {
			synchronized (flagNodes) {
				return flagNodes.containsKey(flagKey);
			}
		}
		
		public int flagNodeCount() {
			synchronized (flagNodes) {
			return flagNodes.size();
			}
		}
	
	// ===========================================================================	
	// Parent methods
	// ===========================================================================
		@Override
		public ZoneAttributes getAttributes() {
			return this;
		}
		
		private Object parent=null;
		
		public String getParentName () {
			synchronized (this) {
				// Without an explicit parent, a linked zone reports #global and an unlinked one
				// has none.
				if (parent==null)
					return linkedZone!=null?"#global":null;				
				else if (parent instanceof String)
					return (String) parent;
				else if (parent instanceof Zone)
					return ((Zone)parent).getName();
				
				return null;
			}
		}
		
		public AttributeContainer getParent () {
			synchronized (this) {
				// No parent means the world's global zone, except for a global zone itself, which
				// has no parent.
				if (parent==null)
					return linkedZone!=null?(linkedZone instanceof Zone.GlobalZone?null:linkedZone.getGlobalZone()):null;
				else if (parent instanceof Zone)
					return (Zone) parent;
				else if (parent instanceof String && linkedZone!=null) {
					Zone z=null;
					ZoneManager.WorldData wzd= ZoneManager.getInstance().getWorldData(linkedZone.getRegion().wName, false);	
					if (wzd!=null)
						z = wzd.getZoneExact((String) parent);
					
					// A resolved name is cached as the Zone, so later calls skip the lookup. An
					// unknown name falls back to the global zone but keeps the text, so a zone
					// registered later can still be found.
					if (z!=null) {
						parent=z;
						return z;
					} else
						return linkedZone!=null?linkedZone.getGlobalZone():null;
					
				} else
					ZureZones.getInstance().getLogger().logError("Invalid zone parent: "+parent);
				parent=null;
				return null;
			}
		}
		
		public void setParent(Zone z) {
			parent = z;
		}
	
	// ===========================================================================	
	// Clone & toString & load & save
	// ===========================================================================
		
		@Override
		@Deprecated
		public ZoneAttributes clone() {
			synchronized (this) {
				ZoneAttributes clone = new ZoneAttributes();		
				// Both maps are copied shallowly and the parent is shared. linkedZone is not set,
				// so the copy reports no name.
				clone.accesses = (HashMap<String, Byte>) this.accesses.clone();
				clone.flagNodes = (HashMap<String, Object>) this.flagNodes.clone();
				clone.parent = this.parent;			
				return clone;
			}
		}
		
		@Override
		public String toString() {	
			return linkedZone!=null?"Attributes{"+linkedZone+"}":super.toString();
		}
		
		void load(Tag tag) {
			Tag tag2;
			
			// Entries whose value access cannot read are skipped.
			if ((tag2=tag.getChild("access"))!=null)
				for (Tag entry: tag2) {
					Byte access = access(entry.getValue());
					if (access!= null)
						accesses.put(entry.getKey(), access);
				}
			
			if ((tag2=tag.getChild("flags"))!= null && tag.hasChild())
				for (ZoneFlag f:ZoneFlags.getFlags())
					f.loadData(this, tag2);
		}
		
		/**
		 * The words owner, member and denied map to 3, 2 and -2, and a number, as saveIntoTag writes
		 * it, is read as the level itself. Any other string gives null, so load skips that entry.
		 */
		static Byte access(Object o) {
			if (o instanceof Byte || o instanceof Number)
				return ((Number) o).byteValue();
			else if (o instanceof String) {
				if (o.equals("owner"))
					return Access.OWNER;
				else if (o.equals("member"))
					return Access.MEMBER;
				else if (o.equals("denied"))
					return Access.DENIED;
				else if (((String) o).matches("-?\\d+"))
					return Byte.valueOf((String) o);
			}			
			return null;
		}
		
		public void saveIntoTag(Tag.Data data) {
			Tag.Data child;
			
			child = data.putChild("Access", "");		
			// Levels are written as decimal text, which access reads back through its digit
			// branch; for example, a member is saved as 2.
			for (String name: accesses.keySet())
				child.putChild(name, String.valueOf(accesses.get(name)));
			
			child = data.putChild("Flags", "");
			ZoneFlags.saveData(this, child);
		}	
}
