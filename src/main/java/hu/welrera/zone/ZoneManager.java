package hu.welrera.zone;

import hu.welrera.ZureZones;
import hu.welrera.utils.Tag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * The core of ZureZones.
 * <p>
 * This class keeps track of all WorldData, which hold the zones and chunk tiles of each world.
 * It is a singleton.
 * <p>
 * Lists, Maps of the {@link hu.welrera.zone.ZoneManager.WorldData} are found here.
 * 
 */
@ThreadSafe
public final class ZoneManager {
 /**
  * Falls back to the working directory when the plugin instance is not available yet. The folder
  * is computed once, when the singleton is built.
  */
 private final File folder = new File((ZureZones.getInstance()!=null?ZureZones.getInstance().getFolder():new File(System.getProperty("user.dir"))).getAbsolutePath()+"/Zones");
 
 /**
  * Gets the {@link java.io.File} destination where zone files are saved.
  * Based on {@link ZureZones#getFolder()}.
  * @return The folder of the zone files.
  */
 public File getFolder(){
  return folder;
 }
 
 /**
  * The direct reference to the one and only one instance of the class.
  */
 private static ZoneManager me=null;
 
 static boolean isInitialized(){
  if(me!=null)
	return true;
  return false;
 }
 
 /**
  * The Singleton instance of the class.
  * @return The ZoneManager singleton, created lazily on the first call.
  */
 public static final synchronized ZoneManager getInstance(){
  // The constructor stores itself in me, so only the first call creates an instance. The class
  // lock held here is re-entered inside the constructor.
  return me!=null?me:new ZoneManager();
 }
 
 /**
  * The one-time initializer of the class. 
  * Creates the used folder if it does not exist yet. 
  */
 private ZoneManager(){
  synchronized (ZoneManager.class) {
   me=this;
   if(!folder.exists())
	folder.mkdirs();
  }
 }
 
 private ArrayList<Zone> zones=new ArrayList<Zone>();
 /**
  * A read-only view of zones that also shows zones registered later.
  */
 private List<Zone> zoneOut=Collections.unmodifiableList(zones);
 
 public List<Zone> getZones(){
  return zoneOut;
 }
 
 private HashMap<String, WorldData> worlds=new HashMap<String, ZoneManager.WorldData>();
 
 private Zone prior_global=new Zone("SUPREME", null);
 
 
 /**
  * Registers a new possible Zone by its name in the WorldData of its world.
  * @param z A new zone, that might be already added.
  * @return True, if the zone was not added yet, and was valid to register.
  */
 public boolean registerZone(Zone z){
  return registerZone(z,true);
 }
 /**
  * Duplicates are checked only within the zone's own world, by equality or case-sensitive name, so
  * two worlds may hold zones of the same name. The world data is taken before the zones lock, as
  * getWorldData takes the worlds lock first and then, loading a world, the zones lock.
  */
 public boolean registerZone(Zone z, boolean save){
  WorldData wData=this.getWorldData(z.getRegion().getWorld());
  synchronized (zones) 
  {
   for (Zone z2 : wData.zones)
    if(z2.equals(z)||z2.getName().equals(z.getName()))
     return false;    
   zones.add(z);
   wData.addLocally(z);
   if(save)
	z.save();
   return true;
  }
 }
 public boolean unregisterZone(Zone z){
  synchronized (zones) 
  {
   if(zones.contains(z))
	return zones.remove(z)&worlds.get(z.getRegion().getWorldName()).removeLocally(z);
   return false;
  }
 }
 
 /**
  * @param name A {@link java.lang.String} name or identifier to find a {@link hu.welrera.zone.Zone} with.
  * @return The zone with exactly this name, otherwise the first one matching it ignoring case, or null.
  */
 public Zone getZoneByName(String name){
  // An exact match wins. Otherwise the first case-insensitive match is returned, so "SPAWN" finds
  // "Spawn" when no zone is named "SPAWN".
  synchronized (zones) {
   Zone temp=null;
   for (Zone z : zones) {
    if(z.getName().equalsIgnoreCase(name)){
     if(z.getName().equals(name))
      return z;
     if(temp==null)
      temp=z;
    }
   }
   return temp;
  }
 }
 public ZoneList searchZoneByName(String name){
  return searchZoneByName(name, false);
 }
 public ZoneList searchZoneByExactName(String name){
  return searchZoneByName(name, true);
 }
 /**
  * Matching ignores case until an exact match appears. Earlier matches are then dropped and only
  * exact names are added. For "Spawn" against "spawn", "Spawn" and "SPAWN", only "Spawn" is
  * returned.
  */
 public ZoneList searchZoneByName(String name, boolean exact){
  synchronized(zones){
   ZoneList zones=new ZoneList();
   for(Zone z:this.zones){
    if(exact){
     if(name.equals(z.getName()))
      zones.add(z);
     continue;
    }
    if(name.equalsIgnoreCase(z.getName())){
     if(name.equals(z.getName())){
      exact=true;
      zones.clear();
     }
     zones.add(z);
    }
   }
   return zones;
  }
 }
 public ZoneList searchZoneByName(World world, String name){
  return world!=null?searchZoneByName(world.getName(),name,false):null;
 }
 public ZoneList searchZoneByExactName(World world, String name){
  return world!=null?searchZoneByName(world.getName(),name,true):null;
 }
 public ZoneList searchZoneByName(String world, String name){
  return searchZoneByName(world,name,false);
 }
 public ZoneList searchZoneByExactName(String world, String name){
  return searchZoneByName(world,name,true);
 }
 /**
  * A null or unknown world gives an empty list, while the World overloads return null for a null
  * world.
  */
 public ZoneList searchZoneByName(String world, String name, boolean exact){
  synchronized(zones){
   ZoneList zones=new ZoneList();
   if(world!=null&&worlds.containsKey(world))
    for(Zone z:worlds.get(world).zones){
     if(exact){
      if(name.equals(z.getName())){
       zones.add(z);
       continue;
      }
     }else if(name.equalsIgnoreCase(z.getName())){
      if(name.equals(z.getName())){
       exact=true;
       zones.clear();
      }
      zones.add(z);
     }
    }
   return zones;
  }
 }
 public Zone getZoneByName(String world, String name){
  synchronized (zones) {
   if(!worlds.containsKey(world))
	return null;
   Zone temp=null;
   for (Zone z : worlds.get(world).zones) {
    if(z.getName().equalsIgnoreCase(name)){
     if(z.getName().equals(name))
      return z;
     if(temp==null)
      temp=z;
    }
   }
   return temp;
  }
 }
 
 public Zone getZoneByExactName(String name){
  synchronized (zones) {
   for (Zone z : zones) {
    if(z.getName().equals(name))
     return z;
   }
   return null;
  }
 }
 public Zone getZoneByExactName(String world, String name){
  synchronized (zones) {
   if(!worlds.containsKey(world))
	return null;
   for (Zone z : worlds.get(world).zones) {
    if(z.getName().equals(name))
     return z;
   }
   return null;
  }
 }
 
 /**
  * Finds a zone by an id of the form "world\name", or by its name alone.
  */
 public Zone getZoneByID(String id){
  // The id is split at the first backslash: "world\a\b" looks for the exact name "a\b" in world
  // "world".
  synchronized (zones) {
   if(id.contains("\\"))
	return getZoneByExactName(id.substring(0,id.indexOf("\\")),id.substring(id.indexOf("\\")+1));
   return getZoneByExactName(id);
  }
 }
 
 /**
  * Gives the {@link hu.welrera.zone.Zone} with the highest priority that
  * contains the Location given.
  * Does not load zones!
  * @param loc A {@link org.bukkit.Location} of the place to find a zone at.
  * @return The found zone, or null if there is none.
  */
 public Zone getZoneAt(Location loc){
  synchronized(zones){
   if(loc==null)
	return null;
   String key=loc.getWorld()!=null?loc.getWorld().getName():null;
   if(!worlds.containsKey(key))
	return null;
   Zone temp=null;
   for(Zone z:worlds.get(key).zones)
    if(z.getRegion().contains(loc)&&(temp==null||temp.getPriority()<z.getPriority()))
     temp=z;
   return temp;
  }
 }
 
 /**
  * Gives a {@link hu.welrera.zone.ZoneList} of the {@link hu.welrera.zone.Zone}s that
  * contain the Location given.
  * Zones that are not loaded yet get loaded if they contain it.
  * @param loc A {@link org.bukkit.Location} of the place to find zones at.
  * @return The found zones, or null if the location or its world is missing.
  */
 public ZoneList getZonesAt(Location loc){
  // Unlike getZoneAt, this creates or loads the world's data when it is not known yet.
  if(loc!=null&&loc.getWorld()!=null)
  {
   WorldData wData=this.getWorldData(loc.getWorld());
   return wData.getZonesAt(loc.toVector());
  }
  return null;
 }
 
 /**
  * Checks whether a zone with exactly this name exists in the given world.
  */
 public boolean isNameTaken(String world, String name){
  {
   if(this.getZoneByExactName(world,name)!=null)
	return true;
  }
  return false;
 }
 
 public Zone getGlobalZone(String wName)
 {
  // Even without create, a world that is not cached yet is loaded from its folder if one exists.
  WorldData wd=getWorldData(wName,false);
  return wd!=null?wd.getGlobal():null;
 }
 
 public Zone getSuperGlobal(){
  return prior_global;
 }
 
 /**
  * Stores all data of a world within a single object,
  * such as its zones, global zone and chunk tiles.
  * <p>
  * Not synchronized; only the manager's methods should be used.
  * @see hu.welrera.zone.Zone
  * @see hu.welrera.zone.ChunkTile
  *
  */
 @NotThreadSafe
 public static final class WorldData{
  private String wName;
  private World w;
  private WorldData(String wName){
   this.wName=wName;
   this.w=wName!=null?Bukkit.getWorld(wName):null;
  }
  private WorldData(World w){
   this.wName=w!=null?w.getName():null;
   this.w=w;
  }
  public String getWorldName(){
   return wName;
  }
  public World getWorld(){
   return w;
  }
  protected ZoneList zones=new ZoneList();
  protected ArrayList<ChunkTile> tiles=new ArrayList<ChunkTile>();
  public ChunkTile getTileAtCoord(double x,double z){
   return getTileAtCoord(x, z, true);
  }
  public ChunkTile getTileAtCoord(double x,double z,boolean load){
   // Floor division, so x=-1 falls into tile -1 and not into tile 0 with the positive side.
   int tileX=Math.floorDiv((int)Math.floor(x),ChunkTile.getSize());
   int tileZ=Math.floorDiv((int)Math.floor(z),ChunkTile.getSize());
   return getTile(tileX, tileZ, load);
  }
  public ChunkTile getTile(int tileX,int tileZ){
   return getTile(tileX,tileZ,true);
  }
  /**
   * Tiles are searched linearly and created lazily. A new tile is filled with every zone of the
   * world before it is stored.
   */
  public ChunkTile getTile(int tileX,int tileZ,boolean load){
	for(ChunkTile cT:tiles)
	 if(cT.ctX==tileX&&cT.ctZ==tileZ)
	  return cT;
	if(load){
	 ChunkTile tile=new ChunkTile(w,tileX,tileZ);
	 for(Zone z : this.zones)
	  tile.addIfInside(z);
	 tiles.add(tile);
	 return tile;
	}
	return null;
  }
  public ChunkTile getTile(Chunk c,boolean create){
   return getTile(Math.floorDiv(c.getX()*16,ChunkTile.getSize()),Math.floorDiv(c.getZ()*16,ChunkTile.getSize()),create);
  }
  /**
   * The zone joins the world's list even when no existing tile takes it. The result only tells
   * whether some tile took it.
   */
  protected boolean addLocally(Zone z){
   boolean added=false;
   this.zones.add(z);
   for(ChunkTile cT:this.tiles)
	added|=cT.addIfInside(z);
   return added;
  }
  protected boolean removeLocally(Zone z){
   boolean removed=this.zones.remove(z);
   for(ChunkTile cT:this.tiles)
	removed|=cT.zones.remove(z);
   return removed;
  }
  public Zone getZone(String name){
   if(name==null)
	return null;
   Zone temp=null;
   for (Zone z : zones) {
    if(name.equalsIgnoreCase(z.getName())){
     if(name.equals(z.getName()))
      return z;
     // Unlike the manager's lookups, this keeps the last case-insensitive match, not the first.
     temp=z;
    }
   }
   return temp;
  }
  public Zone getZoneExact(String name){
   if(name!=null){
    for (Zone z : zones) {
	 if(z.getName().equals(name))
	  return z;
    }
   }
   return null;
  }
  /**
   * A loaded zone is tested directly. An unloaded zone whose region contains v first has only its
   * region read, is fully loaded only if the region still contains v, and is added either way.
   */
  public ZoneList getZonesAt(Vector v){
   ArrayList<Zone> zones=new ArrayList<Zone>();
   for (Zone z : this.zones) {
	if(z.isLoaded()){
	 if(z.getRegion().contains(v)){
	  zones.add(z);
	 }
	}else if(z.region.contains(v)){
	 Tag t=z.loadOnlyRegion();
	 if(z.region.contains(v)){
	  z.load(t,false);
	 }
	 zones.add(z);
	}
   }
   return new ZoneList(zones);
  }
  /**
   * Uses only the regions already held and never loads a zone.
   */
  public ZoneList getZonesBufferedAt(Vector v){
   ZoneList found=new ZoneList();
   for (Zone z : this.zones)
	if(z.getRegion().contains(v))
	 found.add(z);
   return found;
  }
  @Deprecated
  public ZoneList getZonesAt(Vector v1, Vector v2){
   getZonesBufferedAt(v1,v2);
   return null;
  }
  @Deprecated
  public ZoneList getZonesBufferedAt(Vector v1, Vector v2){
   return null;
  }
  public int zoneCountCurrently(){
   int i=0;
   for (Zone z : this.zones) 
	if(z.isLoaded()) 
	 i++;
   return i;
  }
  public int zoneCountTotal(){
   return this.zones.size();
  }
  public int tileCountCurrently(){
   return this.tiles.size();
  }
  private Zone.GlobalZone global=null;
  public Zone.GlobalZone getGlobal(){
   return global;
  }
 }
 
 public ChunkTile getTileAt(Location loc, boolean load){
  return getWorldData(loc.getWorld()).getTileAtCoord(loc.getX(),loc.getZ(), load);
 }
 public WorldData getWorldData(World w){
  return getWorldData(w!=null?w.getName():null,true);
 }
 /**
  * Lookup order is the cached data, then loading the world's folder, then an empty WorldData only
  * when create is true. With create false and no folder, the result is null.
  */
 public WorldData getWorldData(String wName, boolean create){
  synchronized (worlds) {
   WorldData data=worlds.get(wName);
   if(data==null)
	data=this.initializeWorld(wName);
   if(create&&data==null){
    data=new WorldData(wName);
    worlds.put(wName, data);
   }
   return data;
  }
 }
 /**
  * Loads the global zone and the zone files of a world from its folder.
  * @param wName The name of the world meant to be loaded.
  * @return The new {@link hu.welrera.zone.ZoneManager.WorldData WorldData} of the world, or null if its folder is missing.
  */
 protected WorldData initializeWorld(String wName){
  ZureZones.getInstance().getLogger().logGeneral("Initializing world: "+wName);
  // Each world has its own subfolder named after the world inside the zones folder.
  File folder=new File(this.folder.getAbsolutePath()+'/'+wName);
  if(folder.exists()&&folder.isDirectory()){
   WorldData data=new WorldData(wName);
   // The new WorldData is stored in the map before any zone file is registered, because
   // registerZone looks the world up again through getWorldData and would otherwise start
   // initializing the same world a second time.
   this.worlds.put(wName, data);
   data.global=new Zone.GlobalZone(wName);
   File f=data.global.getFile();
   if(f.exists())
   {
    try {
     data.global.load(f);
    } catch (IOException e) {
    	// On a failed load the error is logged and the world keeps a default global zone instead.
    	f=ZureZones.getInstance().getLogger().logError(e);
    	ZureZones.getInstance().getLogger().logError("  - failed to load global for: "+wName);
    	ZureZones.getInstance().getLogger().logError("  - error type: "+e.getClass().getSimpleName());
    	ZureZones.getInstance().getLogger().logError("  - error saved: "+f.getName());
     data.global=new Zone.GlobalZone(wName);
    }   
   }
   else
   {
    ZureZones.getInstance().getLogger().logGeneral("  - no file for global zone in world: "+wName);
    ZureZones.getInstance().getLogger().logGeneral("      - generating default file");
    try {
     data.global.saveToFile(f);
    } catch (IOException e) {
     f=ZureZones.getInstance().getLogger().logError(e);
     ZureZones.getInstance().getLogger().logGeneral("      - generation failed");
     ZureZones.getInstance().getLogger().logError("      - error type: "+e.getClass().getSimpleName());
     ZureZones.getInstance().getLogger().logError("      - error saved: "+f.getName());
    }
    // The stored global is replaced with a fresh default whether or not writing the default file
    // succeeded.
    data.global=new Zone.GlobalZone(wName);
   }
   int counter=0;
   for (File f1 : folder.listFiles()) {
    // Only .yml files are read, and .global.yml is skipped so it is never registered as an
    // ordinary zone.
    if(f1.isFile()&&f1.getName().toLowerCase().endsWith(".yml")&&!f1.getName().equals(".global.yml"))
    {
	 try{
	  Zone z = Zone.fromFile(f1);
	  if(z!=null){
	   // The world name comes from the folder the file was found in, so the zone is registered
	   // under this world whatever the file itself says.
	   z.region.wName=wName;
	   // The zone was just read from its own file, so it is registered without saving it back.
	   registerZone(z, false);
	   counter++;
	  }
	 } catch (Throwable t){
	  ZureZones.getInstance().getLogger().logGeneral("  - failed to load: "+f1.getName());
      ZureZones.getInstance().getLogger().logGeneral("  - error type: "+t.getClass().getSimpleName());
	  f1=ZureZones.getInstance().getLogger().logError(t);
      ZureZones.getInstance().getLogger().logGeneral("  - error saved: "+f1.getName());
	 }
    }
   }
   ZureZones.getInstance().getLogger().logGeneral("  - loaded "+counter+" zones");
   return data;
  }else{
   ZureZones.getInstance().getLogger().logGeneral("  - missing folder: "+folder.getName());
   ZureZones.getInstance().getLogger().logGeneral("      - path: "+folder.getAbsolutePath());
   
  }
  return null;
 }
 
 public int countBufferedZones(){
  synchronized(zones){
   int counter=0;
   for(Zone z:zones)
    if(z.isLoaded())
     counter++;
   return counter;
  }
 }
 
 @Deprecated
 public int countPassiveZones(){
  return zones.size()-countBufferedZones();
 }
 public Iterator<ChunkTile> iteratorOfBufferedTiles(){
  return new Iterator<ChunkTile>(){
   ArrayList<String> names=new ArrayList<String>();
   int wIndex=0;
   WorldData wData=null;
   int cIndex=-1;
   {
    for(String name:worlds.keySet())
     if(worlds.get(name).tiles.size()>0)
      names.add(name);
    wIndex=0;
    wData=names.size()>0?worlds.get(names.get(0)):null;
    cIndex=-1;
   }
   @Override
   public boolean hasNext() {
	if(wData==null||wIndex>=names.size()-1&&cIndex>=wData.tiles.size()-1)
	 return false;
	return true;
   }
   
   @Override
   public ChunkTile next() {
    cIndex++;
    if(cIndex>=wData.tiles.size()){
     cIndex=0;
     wIndex++;
     wData=worlds.get(names.get(wIndex));
    }
	return wData.tiles.get(cIndex);
   }};
 }
 
 @Deprecated
 public void loadInterested(ChunkTile tile){
 }
 @Deprecated
 public ArrayList<Zone> loadInterested(Chunk chunk){
  return new ArrayList<Zone>();
 }
}
