/*
 * Represents a named zone stored as one file per zone under the manager folder. The name and
 * region are kept on the zone itself, while priority and attributes sit in a lazily loaded Data
 * part. Getters such as getData, getAttributes and getPriority call load first. load takes
 * resident data, else the copy parked in the static weakDatas map, else reads the file through
 * Tag.Handler into fresh Data. unloadToRegion and loadTemporary park Data back in weakDatas, so a
 * later load can reuse it without reading the disk. save writes name, priority, attributes and
 * region back, but only for a loaded zone whose file resolves directly inside its world folder.
 */
package hu.welrera.zone;

import hu.welrera.ZureZones;
import hu.welrera.utils.Tag;
import hu.welrera.utils.WeakHashMap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

@ThreadSafe
public class Zone implements AttributeContainer {
	public static enum ZoneLoadState{ENTRY,REGION,ALLDATA};
	
	// ===========================================================================
	// Static
	// ===========================================================================
	private static ZoneManager manager=null;
		
	// ===========================================================================
	// Data
	// ===========================================================================
	
	// Grouped to inner class 
	@GuardedBy("this")
	protected Data data;
	
	public Zone(String name, ZoneRegion region) {
		this.name = name;
		this.region = region!=null?region.clone():null;
		// Data is created at construction, so a new zone counts as loaded until unload or
		// unloadToRegion clears it.
		data = new Data(this);
		// manager is assigned only here, on the first construction after ZoneManager is
		// initialized. The static lookups, getFile and setName dereference it, so at least one
		// such zone must exist before they are used.
		if (manager==null && ZoneManager.isInitialized())
			manager = ZoneManager.getInstance();
	}
	
	public Data getData() {
		// Lazy load: after unloadToRegion this reuses the parked Data or rereads the file, and the
		// accessors below rely on the same step.
		load();
		return data;
	}
	
	// Outer attribute getter
	@Override
	public ZoneAttributes getAttributes() {
		load();
		return data.attributes;
	}
	
	// Outer region getter
	@GuardedBy("this")
	protected ZoneRegion region = null;
	public ZoneRegion getRegion() {
		// Region lives outside Data, yet a load runs unless the state is ALLDATA. When data was
		// absent, that load rereads name and region from the file.
		if (getState() != ZoneLoadState.ALLDATA)
			load();
		return region;
	}
	
	public int getPriority() {
		load();
		return data.priority;
	}

	public void setPriority(int priority) {
		load();
		this.data.priority = priority;
	}
		
	@Deprecated
	public void setRegion(ZoneRegion region) throws ZoneResizeException{
		this.region = region;		
	}
		
	// ===========================================================================
	// Structure methods
	// ===========================================================================
	
	private String name=null;
	public String getName() {
		return name;	
	}
	
	public boolean setName(String newname) {
		// Locking on the shared manager makes the name-taken check and the rename one step against
		// other code that locks it. A name is accepted only when its file would sit directly in
		// the world folder. For "../x" the canonical parent is the manager folder itself, and for
		// "a/b" it is a subfolder, so both are refused.
		synchronized(manager) {
			if (newname != null && isInWorldFolder(new File(manager.getFolder().getAbsolutePath()+"/"+region.getWorldName()+"/"+newname+".yml"))
					&& !manager.isNameTaken(region.getWorldName(), newname)) {
				this.name=newname;	
				return true;
			}
			return false;
		}
	}
	
	public String getID() {
		// For example, zone "spawn" in world "world" gives world\spawn.
		return region.getWorldName()+"\\"+name;
	}
	
	private boolean cubRegion=false;
	
	/**
	 * State is ENTRY unless cubRegion is set; with it set, resident data means ALLDATA, otherwise
	 * REGION.
	 */
	public Zone.ZoneLoadState getState() {
		if (cubRegion)
			if (data != null)
				return ZoneLoadState.ALLDATA;
			else
				return ZoneLoadState.REGION;
		else
			return ZoneLoadState.ENTRY;
	}
	
	public synchronized boolean isLoaded() {
		if (data != null)
			return true;
		return false;
	}
	
	/**
	 * The order is: keep resident data, then reuse the copy parked in weakDatas, and only then
	 * read the file into fresh data. An IOException is logged with the zone name, leaves the zone
	 * unloaded and is reported as false.
	 */
	public synchronized boolean load() {
		if (data == null)
			if ((data = getWeakData()) == null)
				try {
					// Fresh Data must exist before reading, because load(Tag) writes priority and
					// attributes into the current data object. On failure that object is dropped
					// so the zone stays unloaded.
					data = new Data(this);
					load(getFile());
				} catch (IOException e) {
					ZureZones.getInstance().getLogger().logError("Failed to load zone from inside: "+name);					
					data = null;
					return false;
				}
		
		if (data != null)
			return true;
		return false;
	}
		
	public synchronized ZoneRegion loadRegion() {	// It loads only the region from file as necessary
		// When cubRegion is set, the region is reread from the file and the flag is cleared, so a
		// second call returns the cached region.
		if (cubRegion) {
			loadOnlyRegion();
			cubRegion=false;
		}
		return region;
	}
	
	public synchronized boolean unloadToRegion() {
		// Only fully loaded data is parked in weakDatas. The zone then reports as not loaded until
		// load picks the parked copy back up.
		if (getState() == ZoneLoadState.ALLDATA) {
			setWeakData(data);
			data = null;
			return true;
		}				
		return false;
	}
	
	@Deprecated // Does not load into memory
	protected Tag loadOnlyRegion() {		
		Tag tag=null;
		
		try {
			// The whole file is parsed but only the region is applied; priority and attributes
			// stay in the returned tag.
			tag = Tag.Handler.load(getFile());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}		
		// The region read again stays in the zone's world.
		this.region = ZoneRegion.fromFormula(region != null ? region.wName : null, tag.getChild("Region").getValue());
		
		return tag;
	}
	
	protected void load(Tag tag) {
		load(tag, true);		
	}
	
	protected void load(Tag tag, boolean loadRegion) {
		// The stored name replaces the zone's current one.
		this.name= tag.getChild("name").getValue()+"";
				
		if (loadRegion) {
			// A zone that already has a region keeps its world; a new one gets it from its folder.
			this.region=ZoneRegion.fromFormula(region != null ? region.wName : null, tag.getChild("Region").getValue()+"");
		}		
		
		try {
			// Any failure, including a missing Priority child, is logged and leaves priority as it
			// was, which is 0 for a freshly created Data.
			data.priority = Integer.parseInt(tag.getChild("Priority").getValue());			
		} catch (Throwable T) {
			ZureZones.getInstance().getLogger().logError(tag.hasChild("Priority")?"Wrong priority for zone \""+name+"\": "+tag.getChild("Priority").getValue():"No priority value for zone:"+name);
		}
		
		data.attributes.load(tag);
	}
	
	protected void load(File f) throws IOException {
		load(Tag.Handler.load(f));		
	}
	
	@Deprecated
	public synchronized boolean unload() {
		data = null;		
		return true;	
	}
	
	public synchronized boolean save() {
		// Unloaded zones are not saved, and a target that isInWorldFolder rejects is refused
		// before any write.
		if (isLoaded()) {
			File target = getFile();
			if (!isInWorldFolder(target))
				return false;
			try {
				saveToFile(target);
			} catch (IOException e) {			
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;	
	}
	
	private boolean isInWorldFolder(File f) {
		try {
			// The world folder is taken as the canonical parent of a dummy .yml entry inside it,
			// so both sides are compared after canonical resolution of dots and links.
			File dir = new File(manager.getFolder().getAbsolutePath()+"/"+region.getWorldName()+"/.yml").getCanonicalFile().getParentFile();
			File parent = f.getCanonicalFile().getParentFile();
			return dir != null && dir.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}
	
	public ArrayList<String> saveToLines() {
		return Tag.Handler.childrenToLines(saveToTag());
	}	
	
	public Tag.Data saveToTag() {
		// This local data shadows the field; this.data below is the zone's Data, which appends
		// Priority and the attribute children between Name and Region.
		Tag.Data data = new Tag.Data();
		
		data.putChild("Name", name);
		this.data.saveToTag(data);
		data.putChild("Region", region.getFormula().toString());
		
		return data;
	}
	
	public void saveToFile(File target) throws IOException {
		ArrayList<String> lines = saveToLines();
		// Missing parent folders and the file are created first. FileOutputStream then truncates
		// any existing content, and lines are written in the platform default charset, one per
		// line.
		if (!target.exists()) {
			target.getParentFile().mkdirs();
			target.createNewFile();			
		}
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target)));
		
		for(String line: lines) {
			bw.write(line);		
			bw.newLine();
		}
		
		bw.close();		
	}
		
	public File getFile() {
		// Path layout is <manager folder>/<world>/<name>.yml, e.g. zone "spawn" in "world" gives
		// .../world/spawn.yml.
		return new File(manager.getFolder().getAbsolutePath()+"/"+region.getWorldName()+"/"+name+".yml");
	}
	
	// ===========================================================================
	// Functionals
	// ===========================================================================
	
	public static final Zone get(String name){
		return manager.getZoneByName(name);		
	}
	
	public static final Zone getExact(String name){
		return manager.getZoneByExactName(name);	
	}
	
	public static final Zone getAt(Location loc){
		return manager.getZoneAt(loc);		
	}
	
	public static final ZoneList getAllAt(Location loc){
		return manager.getZonesAt(loc);		
	}
	
	public static final Zone getGlobal(){
		return manager.getSuperGlobal();
	}
	
	public static final Zone getGlobal(World w){
		// A null world selects the super-global zone instead of a per-world one.
		if (w==null)
			return manager.getSuperGlobal();
		else
			return manager.getGlobalZone(w.getName());
	}
	
	public static final Zone getGlobal(String wName){
		return manager.getGlobalZone(wName);
	}
	
	public Zone getGlobalZone(){
		return manager.getGlobalZone(region.getWorldName());	
	}
	
	public boolean register() {
		return ZoneManager.getInstance().registerZone(this);		
	}
	
	public boolean unregister() {
		return ZoneManager.getInstance().unregisterZone(this);		
	}
	
	// ===========================================================================
	// Zone Hierarchy
	// ===========================================================================
	
	@Deprecated
	public ZoneList getEncapsuledZones() {
		// A new list is built on each call, so callers can change it without touching encapsuled;
		// a null field gives an empty list.
		return new ZoneList(encapsuled!=null?new ArrayList<Zone>(this.encapsuled):new ArrayList<Zone>());
	}
	private ArrayList<Zone> encapsuled=null;
	
	// ===========================================================================
	// Inner classes
	// ===========================================================================
	
	protected class Data {
		public ZoneAttributes attributes;
		public int priority;	
		
		public Data(Zone parent) {
			attributes = new ZoneAttributes();
			
			attributes.linkedZone = parent;
		}
		
		// ===========================================================================
		// Boolean functions
		// ===========================================================================
			
		public boolean clearIntersectBuffer() {
			// The shared static intersectBuffer is keyed by this Data object; the result tells
			// whether an entry was present.
			if (intersectBuffer.containsKey(this)) {
				intersectBuffer.remove(this);
				return true;
			} else
				return false;	
		}
		
		public boolean intersects(Zone z) {
			if (z.equals(this)) return true;
			// A global zone intersects a zone in the same world, and none when this zone has no
			// region. Otherwise the enclosing cuboids of both regions are box-checked.
			if (z instanceof GlobalZone)
				if (region!=null)
					return z.getRegion().getWorldName().equals(region.getWorldName());
				else
					return false;
			return z.region.enclosingCuboid().boxCollisionCheck(region.enclosingCuboid());			
		}
		
		/* Returns null if self is a global region. */
		public ArrayList<ChunkTile> getIntersectingLoadedTiles() {
			Tile tile;
			
			// Null when there is no region or it yields no tile; otherwise the result lists the
			// chunk tiles colliding with that tile's enclosing cuboid.
			return (region != null && (tile = region.toTile())!= null)?tile.enclosingCuboid().getCollidingChunkTiles(true):null;
		}
		
		public void saveToTag(Tag.Data data) {
			// Priority is written as decimal text, which load reads back with Integer.parseInt.
			data.putChild("Priority", String.valueOf(priority));		
			attributes.saveIntoTag(data);
		}
	}//Data
	
	// ===========================================================================
	// STATIC Data access
	// ===========================================================================
	protected static HashMap<Zone, ArrayList<Zone>> intersectBuffer=new HashMap<Zone, ArrayList<Zone>>();
	
	public static final int getIntersectBufferSize() {
		return intersectBuffer.size();
	}

	// ===========================================================================
	// Inner classes
	// ===========================================================================
	public static class GlobalZone extends Zone implements Tile {
		
		public GlobalZone(World world) {
			this(world!=null?world.getName():null);
		}
		
		public GlobalZone(String wName) {			
			// A global zone is named after its world and gets a Global region for that world.
			super(wName, new ZoneRegion.Global(wName));	
			
		}
	
		public boolean collides(Chunk chunk) {			
			// World names match case-insensitively, so a chunk in "World" belongs to the global
			// zone of "world".
			return chunk.getWorld().getName().equalsIgnoreCase(region.getWorldName());
		}
	
		public boolean collides(ChunkTile tile) {		
			// Every chunk tile collides, since the zone spans its whole world.
			return true;
		}	
	
		public boolean contains(Location location) {			
			return location.getWorld().getName().equalsIgnoreCase(region.getWorldName());
		}
					
		public ZoneRegion.Cuboid enclosingCuboid() {			
			// An unbounded zone has no enclosing cuboid.
			return null;
		}
		
		public void setWorld(String name) {
			// Changes the world in place on the region object, which also changes what getFile and
			// getID return.
			region.wName=name;			
		}
	
		public File getFile() {
			// Stored as .global.yml in the world folder, apart from the named zone files.
			return new File(manager.getFolder().getAbsolutePath()+'/'+region.getWorldName()+"/.global.yml");
		}
	}
	
	// ===========================================================================
	// Exception
	// ===========================================================================
	public static class ZoneResizeException extends Exception {
		private static final long serialVersionUID = -4235740967164795238L;

		public ZoneResizeException(String msg) {
			super(msg);			
		}		
	}
	
	// ===========================================================================
	// Temporary block - for warp and such
	// ===========================================================================
	public long getModifyTime() {
		try {
			// Gives the last-modified time in milliseconds without following links; any
			// IOException, such as a missing file, gives -1.
			return Files.getLastModifiedTime(getFile().toPath(), LinkOption.NOFOLLOW_LINKS).toMillis();
		} catch (IOException e) {
		}		
		return -1;
	}
	
	static Zone fromFile(File f) {
		// Built empty and filled from the file. It is returned only if the file supplied both a
		// name and a region, and a read error gives null.
		Zone z = new Zone(null,null);
		
		try {
			z.load(f);
			if (z.name == null || z.region == null)
				return null;
			else
				return z;
		} catch (IOException e) {			
		}
		
		return null;
	}	
	
	protected final Data getWeakData() {
		return weakDatas.get(this);
	}
	
	protected final void setWeakData(Data d) {
		weakDatas.put(this, d);
	}
	
	/**
	 * One map for all zones, keyed by zone, holding the Data parked by unloadToRegion and
	 * loadTemporary.
	 */
	private static final WeakHashMap<Zone, Data> weakDatas= new WeakHashMap<Zone,Zone.Data>();
	
	public ZoneAttributes loadTemporary() {
		Data d = data!=null?data:getWeakData();
		// Resident data is returned as is and stays resident.
		if (data != null)
			return data.attributes;
		// Otherwise load, which reuses a parked copy or reads the file. The result is parked again
		// and data cleared, so the zone answers with attributes but stays unloaded; null if
		// loading failed.
		if (load() && data != null) {
			d=data;
			weakDatas.put(this, data);
			data=null;
			return d.attributes;
		}
		return null;
	}
	
	// ===========================================================================
	// - CLASS END -
	// ===========================================================================
}
