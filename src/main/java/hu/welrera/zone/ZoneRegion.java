/*
 * Defines the shapes a zone can occupy, each tied to a world by name: axis-aligned cuboids,
 * vertical cylinders, polygon columns, pyramids, spheres, a whole-world region and two world-less
 * constant regions. Each shape answers point containment through contains(x, y, z). The base class
 * reaches that method from vectors, locations and blocks after comparing world names. Cylinder,
 * PolygonColumn, Pyramid and Sphere hand out an enclosing Cuboid as their tile for chunk checks,
 * while the other three are tiles themselves. Most shapes write a text formula such as
 * Cuboid{1,2,3 -> 4,5,6}, and the static parsers and parseFormula methods read some of these back,
 * with fromFormula setting the world name afterwards.
 */
package hu.welrera.zone;

import com.google.common.annotations.Beta;

import hu.welrera.ZureZones;
import hu.welrera.utils.Direction;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.BlockVector;
import org.bukkit.util.Vector;

/**
 * Subclasses supply contains(x, y, z), a tile, a static tile, a copy and a formula; the base class
 * supplies the world-checked contains overloads and the name-based world accessors.
 */
public abstract class ZoneRegion {
	/**
	 * The world is kept only by name; getWorld looks it up through Bukkit on each call and returns
	 * null when the name is null.
	 */
	protected String wName;
	/**
	 * Corners are inclusive block coordinates: after setRegion, low holds the minimum and high the
	 * maximum of each axis, and the box reaches up to high plus one on every axis.
	 */
	@Beta
	public static class Cuboid extends ZoneRegion implements Tile{
		private Vector low, high;
		/**
		 * low is the passed vector itself while high is a copy of it, giving a one-block box at
		 * pos.
		 */
		public Cuboid(String wName, Vector pos){
			super(wName);
			if(pos==null) throw new NullPointerException("[CuboidZone] Position cannot be null!");
			low = pos;
			high = pos.clone();
		}
		/**
		 * Both corners are copies of pos; a null world gives a null world name rather than an
		 * exception.
		 */
		public Cuboid(World w, Vector pos){
			super(w!=null ? w.getName() : null);
			if(pos==null) throw new NullPointerException("[CuboidZone] Position cannot be null!");
			low = pos.clone();
			high = pos.clone();
		}
		/**
		 * setRegion orders the corners, so pos1 and pos2 may be given in any order.
		 */
		public Cuboid(String wName, Vector pos1, Vector pos2){
			super(wName);
			if(pos1==null || pos2==null) throw new NullPointerException("[CuboidZone] Neither position can be null!");
			setRegion(pos1, pos2);
		}
		/**
		 * w is dereferenced at once, so a null world throws before the position check runs.
		 */
		public Cuboid(World w, Vector pos1, Vector pos2) {
			super(w.getName());
			if(pos1==null || pos2==null) throw new NullPointerException("[CuboidZone] Neither position can be null!");
			this.setRegion(pos1, pos2);
		}
		/**
		 * Each axis is sorted on its own, so (5,1,9) and (2,7,3) give low (2,1,3) and high
		 * (5,7,9). Both corners are new vectors, so later changes to the arguments do not reach
		 * the cuboid.
		 */
		public void setRegion(Vector pos1, Vector pos2){
			low = new BlockVector(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
			high = new BlockVector(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
		}
		/**
		 * The getters return the live corner vectors, so changing a returned vector changes the
		 * cuboid.
		 */
		public Vector getLowPoint(){ return low; }
		public Vector getHighPoint(){ return high; }

		
		/**
		 * The upper bound is high plus one and exclusive, so with low x 2 and high x 5 the cuboid
		 * covers 2 <= x < 6, which is the four blocks 2 to 5 in full.
		 */
		public boolean contains(double x, double y, double z) {
			if(	x >= low.getX() && x < high.getX()+1 &&
					y >= low.getY() && y < high.getY()+1 &&
					z >= low.getZ() && z < high.getZ()+1) return true;
			return false;
		}
		
		/**
		 * A positive direction moves only the high corner, and any other direction moves only low.
		 * The offset dir.toVector() scaled by value is added to that corner in place.
		 */
		public void expand(Direction dir, double value){
			if(dir.isPositive()) {
				high.add(dir.toVector().multiply(value));
			}else {
				low.add(dir.toVector().multiply(value));
			}
		}
		/**
		 * Because of the else, each coordinate can move at most one corner, and the corners are
		 * changed in place: with low x 0 and high x 10, x -3 sets low x to -3 and high stays 10.
		 */
		public void expandToInclude(double x, double y, double z){
			if(x<low.getX()){ low.setX(x); }
			else if(x>high.getX()){ high.setX(x); }
			
			if(y<low.getY()){ low.setY(y); }
			else if(y>high.getY()) high.setY(y);
			
			if(z<low.getZ()){ low.setZ(z); }
			else if(z>high.getZ()) high.setZ(z);
		}
		/**
		 * Vector.getMinimum and getMaximum build new vectors component by component, so the
		 * corners are replaced rather than changed.
		 */
		public void expandToInclude(Vector vector){
			low = Vector.getMinimum(low, vector);
			high = Vector.getMaximum(high, vector);
		}
		/**
		 * World names are compared ignoring case; a different world throws the checked exception
		 * and leaves the box unchanged.
		 */
		public void expandToInclude(Location loc) throws UnmatchingWorldsException {
			if(loc.getWorld().getName().equalsIgnoreCase(wName))
				this.expandToInclude(loc.toVector());
			else throw new UnmatchingWorldsException();
		}
		/**
		 * The block's location has whole coordinates, and the +1 in contains then covers that
		 * block in full.
		 */
		public void expandToInclude(Block block) throws UnmatchingWorldsException {
			if(block.getWorld().getName().equalsIgnoreCase(wName))
				this.expandToInclude(block.getLocation().toVector());
			else throw new UnmatchingWorldsException();
		}
		/**
		 * Takes the union of the two boxes without a world check; the other cuboid's corners are
		 * only read.
		 */
		public void expandToInclude(Cuboid cuboid){
			low = Vector.getMinimum(low, cuboid.low);
			high = Vector.getMaximum(high, cuboid.high);
		}
		/**
		 * Both corners become the same block, which gives a one-block cuboid in the block's world.
		 */
		public void setToBlock(Block b){
			// The world name is overwritten too, so this can move the cuboid to another world.
			wName = b.getWorld().getName();
			low = b.getLocation().toVector();
			high = low.clone();
		}
		@Override
		public Cuboid enclosingCuboid() {
			// A cuboid is its own enclosing cuboid, so changes made through the result change this
			// region.
			return this;
		}
		@Override
		public Tile toTile() {
			return this;
		}
		
		/**
		 * Both boxes use the same +1 extent as contains. Boxes over x 0 to 3 and x 3 to 6 collide,
		 * because 3+1 > 3. Boxes over x 0 to 3 and x 4 to 6 only touch and do not collide, because
		 * 3+1 > 4 fails.
		 */
		public boolean boxCollisionCheck(Cuboid another){
			if(	high.getX()+1>another.low.getX()
				&& low.getX()<another.high.getX()+1
				&& high.getY()+1>another.low.getY()
				&& low.getY()<another.high.getY()+1
				&& high.getZ()+1>another.low.getZ()
				&& low.getZ()<another.high.getZ()+1)
				return true;
			else return false;
		}
		

		/**
		 * The constructor goes through setRegion, so the copy gets new corner vectors.
		 */
		public Cuboid clone(){
			return new Cuboid(wName, low, high);
		}
		/**
		 * low 1.0,2.0,3.0 and high 4.5,5.0,6.0 give Cuboid{1,2,3 -> 4.5,5,6}; 1.05 keeps its .0
		 * because a digit follows it.
		 */
		public Formula getFormula() {
			return Formula.fromString((
					"Cuboid{" + low.getX()+","+low.getY()+","+low.getZ()+
					" -> " +
					high.getX()+","+high.getY()+","+high.getZ()+
					"}")
					.replaceAll("\\.0(?![\\d])", ""));	// .0 in the end of number
		}
		@Deprecated
		protected Formula getFormulaWithTags(){
			return Formula.fromString((
					"Cuboid{x" + low.getX()+",y"+low.getY()+",z"+low.getZ()+
					" -> " +
					"x" + high.getX()+",y"+high.getY()+",z"+high.getZ()+
					"}")
					.replaceAll("\\.0(?![\\d])", ""));	// .0 in the end of number
		}
		/**
		 * This parser logs and returns null on a bad number, where parseFormula throws. The cuboid
		 * it builds has no world name, and its corners are kept exactly as written, not ordered by
		 * setRegion.
		 */
		public static final Formula.FormulaParser FormulaParser = new Formula.FormulaParser() {
			@Override
			public ZoneRegion parse(String formula) {
				Matcher m = PATTERN.matcher(formula);
				if(m.matches()){
					ZureZones.getInstance().getLogger().debug("Formula is cuboid! ("+formula+")");
					Cuboid c = new Cuboid();
					// A coordinate that fails to parse is logged and no cuboid is returned.
					try { c.low = new Vector(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))); }
					catch(NumberFormatException nfe){
						ZureZones.getInstance().getLogger().debug("§cInvalid first coordinate for cuboid\n<"+m.group(1)+"> <"+m.group(2)+"> <"+m.group(3)+">"); return null; }
					try { c.high = new Vector(Double.parseDouble(m.group(4)), Double.parseDouble(m.group(5)), Double.parseDouble(m.group(6))); }
					catch(NumberFormatException nfe){
						ZureZones.getInstance().getLogger().debug("§cInvalid second coordinate for cuboid\n<"+m.group(4)+"> <"+m.group(5)+"> <"+m.group(6)+">"); return null; }
					return c;
				}ZureZones.getInstance().getLogger().debug("Cuboid: no");
				return null;
			}
		};
		/**
		 * w is dereferenced, so it must not be null.
		 */
		public static Cuboid parseFormula(World w, String formula) {
			return parseFormula(w.getName(), formula);
		}
		/**
		 * Returns null when the text does not match; a match with a number that does not parse,
		 * such as 1.2.3, throws NotImplementedException wrapping the NumberFormatException. The
		 * constructor orders the corners.
		 */
		public static Cuboid parseFormula(String wName, String formula) {
			Matcher m = PATTERN.matcher(formula);
			if(m.matches()){
				Double x1,y1,z1,x2,y2,z2;
				try{
					x1 = Double.parseDouble(m.group(1));
					y1 = Double.parseDouble(m.group(2));
					z1 = Double.parseDouble(m.group(3));
					x2 = Double.parseDouble(m.group(4));
					y2 = Double.parseDouble(m.group(5));
					z2 = Double.parseDouble(m.group(6));
				}catch(NumberFormatException nfe){ throw new NotImplementedException("Invalid coordinate value.", nfe); }
				return new Cuboid(wName,
						new Vector(x1, y1, z1),
						new Vector(x2, y2, z2));
			}return null;
		}
		/**
		 * The prefix (Cub, Cube, Cuboid) and the x/y/z tags are optional and matching ignores
		 * case, so the output of both formula methods matches. Only digits, minus signs and dots are
		 * accepted, so a value like "1.2.3" matches but then fails parseDouble.
		 */
		private static Pattern PATTERN = Pattern.compile("(?:Cub(?:oid|e)?)?\\{x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+) *-> *x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+)\\}", Pattern.CASE_INSENSITIVE);
		/**
		 * Used only by FormulaParser above, which fills low and high itself.
		 */
		private Cuboid(){ super((String)null); low = null; high = null; }
		/**
		 * The same text as PATTERN's source, held as a plain string without the case-insensitive
		 * flag.
		 */
		public static final String FORMULA_REGEX = "(?:Cub(?:oid|e)?)?\\{x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+) *-> *x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+)\\}";
		public static Pattern getFormulaPattern(){ return PATTERN; }
		
		
		/**
		 * Whether a chunk lies entirely within the cuboid's horizontal bounds
		 * ATTENTION! Uses whole chunks, the vertical coordinates are ignored
		 * @param chunk the chunk
		 * @see Chunk
		 * @return true if the chunk is in the cuboid's world and inside its bounds; otherwise returns false
		 */
		@Override
		public boolean collides(Chunk chunk){
			if(!chunk.getWorld().getName().equalsIgnoreCase(wName)) return false;
			// Chunk x times 16 is its first block and that plus 15 its last. The chunk fails if
			// its first block is below low or its last block is above high, so chunk 1 needs low x
			// at most 16 and high x at least 31.
			if(
				chunk.getX()*16 < low.getX() || chunk.getX()*16+15 > high.getX() ||
				chunk.getZ()*16 < low.getZ() || chunk.getZ()*16+15 > high.getZ()
			) return false;
			return true;
		}
		/**
		 * Whether a chunk tile collides with the cuboid on the horizontal plane
		 * @param tile 	the chunk tile
		 * @return true if the tile collides with the cuboid; otherwise returns false
		 * @see ChunkTile
		 */
		@Override
		public boolean collides(ChunkTile tile){
			// The tile runs from its world coordinate up to that plus getSize() plus one,
			// exclusive, and the cuboid runs from low up to high plus one; Y is not compared.
			if(	high.getX()+1 > tile.getWorldX() &&
					low.getX() < tile.getWorldX()+ChunkTile.getSize()+1 &&
					high.getZ()+1 > tile.getWorldZ() &&
					low.getZ() < tile.getWorldZ()+ChunkTile.getSize()+1)
				return true;
			return false;
		}
		
		@Override
		public String toString(){
			return getFormula().toString();
		}
		/**
		 * Every tile index pair in the inclusive range between the corners' indices is looked up,
		 * passing !onlyLoaded to getTile, and a null result is skipped. Missing world data prints
		 * an error and gives an empty list.
		 */
		public ArrayList<ChunkTile> getCollidingChunkTiles(boolean onlyLoaded){
			ArrayList<ChunkTile> tiles = new ArrayList<>();
			ZoneManager.WorldData worldData = ZoneManager.getInstance().getWorldData(this.wName, true);
			if(worldData==null) {
				Bukkit.getConsoleSender().sendMessage("["+ChatColor.DARK_RED+"Zure"+ChatColor.RESET+"] "+ChatColor.DARK_RED+"ERROR "+ChatColor.RED+"no world data found for: "+this.wName);
				return tiles;
			}
			// Block coordinate floor-divided by the tile size, 160, gives the tile index, so x 350
			// gives tile 2 and x -50 gives tile -1.
			int lowX = Math.floorDiv(low.getBlockX(), ChunkTile.getSize());
			int highX = Math.floorDiv(high.getBlockX(), ChunkTile.getSize());
			int lowZ = Math.floorDiv(low.getBlockZ(), ChunkTile.getSize());
			int highZ = Math.floorDiv(high.getBlockZ(), ChunkTile.getSize());
			ChunkTile cT;
			for(int x = lowX; x<=highX; x++)
				for(int z = lowZ; z<=highZ; z++){
					cT = worldData.getTile(x, z, !onlyLoaded);
					if(cT!=null) tiles.add(cT);
				}
			Bukkit.getConsoleSender().sendMessage("Intersecting tiles found: "+tiles.size());
			return tiles;
		}

		@Override
		protected Tile getStaticTile() {
			return this;
		}
		/**
		 * Carries a fixed message; the location and block overloads of expandToInclude throw it
		 * when world names differ, ignoring case.
		 */
		public static final class UnmatchingWorldsException extends Exception {
			private static final long serialVersionUID = 1L;
			@Override
			public String getMessage() { return "The world do not match."; }
			@Override
			public String getLocalizedMessage() { return getMessage(); }
		}
		/**
		 * These static methods hide ZoneRegion.fromFormula. Called as Cuboid.fromFormula, they go
		 * straight to this class's parseFormula, while ZoneRegion.fromFormula goes through
		 * Formula.
		 */
		public static ZoneRegion fromFormula(World world, String formula) { return parseFormula(world, formula); }
		public static ZoneRegion fromFormula(String wName, String formula) { return parseFormula(wName, formula); }
	}
	
	/**
	 * A vertical cylinder. bottom is the centre of its lower face, and the cylinder spans height
	 * upward and radius horizontally from that centre.
	 */
	@Beta
	public static final class Cylinder extends ZoneRegion {
		protected Vector bottom;
		protected double height, radius;
		public Vector getBottomCenterPosition(){ return bottom; }
		public void setBottomCenterPosition(Vector pos){ bottom = pos; enCub = null; }
		public double getHeight(){ return height; }
		/**
		 * setHeight takes an int, so a fractional height can come only from the constructor or a
		 * formula.
		 */
		public void setHeight(int height){ this.height = height; enCub = null; }
		public double getRadius(){ return radius; }
		public void setRadius(double radius){ this.radius = radius; enCub = null; }
		/**
		 * center is stored as given, not copied, and the enclosing cuboid is left to be built on
		 * first use.
		 */
		public Cylinder(String worldName, Vector center, double radius, double height){
			super(worldName);
			bottom = center;
			this.radius = radius;
			this.height = height;
		}
		
		
		public boolean contains(double x, double y, double z) {
			// The Y range is half-open, bottom <= y < bottom + height. The horizontal test zeroes
			// Y in both vectors, and a distance equal to radius counts as inside. With bottom
			// (0,64,0), radius 5 and height 10, (3,70,4) is inside at distance 5 and (3,74,4) is
			// not.
			if(y<bottom.getY() || y>=bottom.getY()+height) return false;
			if(new Vector(bottom.getX(), 0D, bottom.getZ()).distance(new Vector(x, 0D, z))>radius) return false;
			return true;
		}
		private Cuboid enCub = null;
		@Override
		public Cuboid enclosingCuboid() {
			// Built on first use and then cached; the setters for bottom, height and radius drop it,
			// so it is rebuilt from the new values.
			return enCub!=null ? enCub : generateEnclosingCuboid();
		}
		@Override
		public Tile toTile() {
			return enclosingCuboid();
		}
		@Override
		protected Tile getStaticTile() { return enclosingCuboid(); }
		/**
		 * The corners are bottom shifted by minus radius on X and Z, and by plus radius and
		 * height, and the Cuboid constructor orders them. Radius 3 and height 5 at (10,64,10) give
		 * (7,64,7) to (13,69,13).
		 */
		protected Cuboid generateEnclosingCuboid() {
			return enCub = new Cuboid(wName,
					bottom.clone().add(new Vector(-radius, 0D, -radius)),
					bottom.clone().add(new Vector(radius, height, radius)));
		}
		/**
		 * The copy gets a clone of bottom, and its own enclosing cuboid is built when first asked
		 * for.
		 */
		public Cylinder clone(){
			return new Cylinder(wName, bottom.clone(), radius, height);
		}
		public Formula getFormula() {
			// Numbers keep Java's double form, so radius 5 prints as r5.0, and no .0 is stripped
			// as in the cuboid formula; the pattern accepts the x, y, z, r and h tags written
			// here.
			return Formula.fromString("Cylinder{x"+bottom.getX()+",y"+bottom.getY()+",z"+bottom.getZ()+",r"+radius+",h"+height+"}");
		}
		public static final Formula.FormulaParser FormulaParser = new Formula.FormulaParser() {
			@Override
			public ZoneRegion parse(String formula) {
				// Goes through parseFormula with no world, so a malformed number throws here
				// rather than returning null.
				ZoneRegion cyl = parseFormula((String) null, formula);
				ZureZones.getInstance().getLogger().debug("Cylinder: "+(cyl==null? "no" : "§byes"));
				return cyl;
			}
		};
		public static Pattern getFormulaPattern(){ return pattern; }
		/**
		 * Radius and height allow no minus sign, so negative values never match.
		 */
		private static Pattern pattern = Pattern.compile("(?:Cyl(?:inder)?)?\\{x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+),r?([\\d.]+),h?([\\d.]+)\\}", Pattern.CASE_INSENSITIVE);
		public static final String FORMULA_REGEX = "(?:Cyl(?:inder)?)?\\{x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+),r?([\\d.]+),h?([\\d.]+)\\}";
		public static Cylinder parseFormula(World w, String formula) {
			return parseFormula(w.getName(), formula);
		}
		public static Cylinder parseFormula(String wName, String formula){
			Matcher m = pattern.matcher(formula);
			if(m.matches()){
				Double x,y,z;
				try{
					x = Double.parseDouble(m.group(1));
					y = Double.parseDouble(m.group(2));
					z = Double.parseDouble(m.group(3));
				}catch(NumberFormatException nfe){ throw new NotImplementedException("Invalid coordinate value.\n<"+m.group(1)+"> <"+m.group(2)+"> <"+m.group(3)+">", nfe); }
				Double r,h;
				try{
					r = Double.parseDouble(m.group(4));
					h = Double.parseDouble(m.group(5));
				}catch(NumberFormatException nfe){ throw new NotImplementedException("Invalid height or radius value.\n<"+m.group(4)+"> <"+m.group(5)+">", nfe); }
				return new Cylinder(wName, new Vector(x, y, z), r, h);
			}return null;
		}
		public static ZoneRegion fromFormula(World world, String formula) { return parseFormula(world, formula); }
		public static ZoneRegion fromFormula(String wName, String formula) { return parseFormula(wName, formula); }
	}
	/**
	 * A prism whose base polygon lies in the X-Z plane, with the polygon's y values standing for
	 * Z. It spans from bottom up to bottom + height.
	 */
	@Beta
	public static final class PolygonColumn extends ZoneRegion {
		protected Polygon base;
		protected int bottom;
		protected int height;
		
		public int getBottomPosition(){ return bottom; }
		public void setBottomPosition(int pos){ bottom = pos; }
		public int getHeight(){ return height; }
		public void setHeight(int height){ this.height = Math.abs(height); }
		public PolygonColumn(String worldName, Polygon base, int bottom, int height){
			super(worldName);
			this.base = base;
			this.bottom = bottom;
			this.height = Math.abs(height);
			generateEnclosingCuboid();
		}
		/**
		 * Each Point's x and y become the polygon's X and Z; bottom and height keep their default
		 * 0.
		 */
		public PolygonColumn(String worldName, Point... points){
			super(worldName);
			base = new Polygon();
			for(Point p : points)
				base.addPoint(p.x, p.y);
			generateEnclosingCuboid();
		}
		public boolean contains(double x, double y, double z) {
			// Both ends are inclusive here, bottom <= y <= bottom + height, unlike the cylinder's
			// half-open range. The horizontal test is java.awt.Polygon.contains on (x, z).
			if(y < bottom || y > bottom+height) return false;
			return base.contains(new Point2D.Double(x, z));
		}
		
		
		protected Cuboid enCub = null;
		public static final String FORMULA_REGEX = "(?:Poly(?:gon)?Column)?\\{b?([-\\d.]+),h?([\\d.]+),p?\\{([-\\d.]+|,)+\\}\\}";
		@Override
		public Cuboid enclosingCuboid(){
			return enCub;
		}
		@Override
		public Tile toTile() {
			return enclosingCuboid();
		}
		@Override
		protected Tile getStaticTile() { return enclosingCuboid(); }
		/**
		 * The cuboid is created once in the region's world, and its Y span is fixed at that moment.
		 * Each call refreshes only X and Z from the polygon bounds.
		 */
		protected void generateEnclosingCuboid() {
			if(enCub==null)
				enCub = new Cuboid(wName,
					new Vector(0,bottom,0), new Vector(0,bottom+height,0));
			// The bounds' y and height describe the polygon's Z extent, so they are written to the
			// cuboid's Z.
			Rectangle bounds = base.getBounds();
			enCub.low.setX(bounds.x);
			enCub.low.setZ(bounds.y);
			enCub.high.setX((bounds.x+bounds.width));
			enCub.high.setZ((bounds.y+bounds.height));
		}
		public PolygonColumn clone(){
			// The copy starts with an empty polygon, then receives copies of the point arrays and
			// has its cuboid refreshed from them.
			PolygonColumn pc = new PolygonColumn(wName, new Polygon(), bottom, height);
			pc.base.npoints = base.npoints; pc.base.xpoints = base.xpoints.clone(); pc.base.ypoints = base.ypoints.clone();
			pc.generateEnclosingCuboid();
			return pc;
		}
		public Formula getFormula() {
			// Each point is written as ,x:z and the first comma after the brace is then removed.
			// Points (0,0) and (5,3) with bottom 60 and height 10 give
			// PolygonColumn{b60,h10,p{0:0,5:3}}.
			String formula = new String("PolygonColumn{b"+bottom+",h"+height+",p{");
			for(int i=0; i<base.npoints; i++){
				formula = formula + ","+base.xpoints[i]+":"+base.ypoints[i];
			}
			return Formula.fromString(formula.replace("{,", "{")+"}}");
		}
		private static Pattern pattern = Pattern.compile("(?:Poly(?:gon)?Column)?\\{b?([-\\d.]+),h?([\\d.]+),p?\\{([-\\d.]+|,)+\\}\\}", Pattern.CASE_INSENSITIVE);
		public static Pattern getFormulaPattern(){ return pattern; }
	}
	/**
	 * A pyramid with a rectangular base in the X-Z plane, where the rectangle's y and height stand
	 * for Z, narrowing to its apex at bottom + height above the base centre.
	 */
	@Beta
	public static final class Pyramid extends ZoneRegion {
		protected Rectangle base;
		protected int bottom;
		protected int height;
		public Rectangle getBase(){ return base; }
		public void setBase(Rectangle base){ this.base = base; }
		public int getBottomPosition(){ return bottom; }
		public void setBottomPosition(int pos){ bottom = pos; }
		public int getHeight(){ return height; }
		public void setHeight(int height){ this.height = height; }
		@Deprecated
		public Pyramid(String worldName, int bottom, int height, int side){
			super(worldName);
		}
		public Pyramid(String worldName, Rectangle base, int bottom, int height){
			super(worldName);
			this.base = base;
			this.bottom = bottom;
			this.height = height;
			generateEnclosingCuboid();
		}
		public boolean contains(double x, double y, double z) {
			// Above bottom + height, h turns negative and so does side, so every point fails
			// SectionCheck; below bottom the first test fails.
			return	y >= bottom && base.contains(new Point2D.Double(x, z)) &&
					SectionCheck(true, x, y) &&
					SectionCheck(false, z, y);
		}
		/**
		 * SectionCheck narrows the allowed offset linearly from half the base to the apex. h is the
		 * distance from y up to bottom+height. With width 10, height 20, bottom 0 and y 10, h is
		 * 10 and side is 2.5, so a point passes if it is within 2.5 of the centre on that axis. The
		 * x flag picks the width and X centre, otherwise the depth and Z centre.
		 */
		protected boolean SectionCheck(boolean x, double coord, double y){
			double h = bottom+height-y,
					side = (x ? base.getWidth() : base.getHeight())/2*(h/height);
			return Math.abs((x ? base.getCenterX() : base.getCenterY())-(coord))<=side;
		}
		protected Cuboid enCub = null;
		public static final String FORMULA_REGEX = "(?:Pyramid)?\\{x?([-\\d.]+),(y|b)?([-\\d.]+),z?([-\\d.]+),(wx|w1)?([\\d.]+),(wy|w2)?([\\d.]+),h?([\\d.]+)\\}";
		@Override
		public Cuboid enclosingCuboid() {
			return enCub;
		}
		protected void generateEnclosingCuboid() {
			// The cuboid starts as a one-point box at the origin, and all six coordinates are then
			// set from base, bottom and height on every call.
			if(enCub==null)
				enCub = new Cuboid(wName, new Vector());
			enCub.low.setX(base.x);
			enCub.low.setZ(base.y);
			enCub.low.setY(bottom);
			enCub.high.setX((base.x+base.width));
			enCub.high.setZ((base.y+base.height));
			enCub.high.setY((bottom+height));
		}
		public Pyramid clone(){
			// Rectangle.clone gives the copy its own base, and the constructor builds a fresh
			// enclosing cuboid.
			return new Pyramid(wName, (Rectangle) base.clone(), bottom, height);
		}
		public Formula getFormula() {
			// The base centre is base.getX() plus width/2 in integer division, so a base at x 0
			// with width 5 writes x2.0, which parseFormula turns back into corner 2 - 5/2 = 0.
			return Formula.fromString("Pyramid{x"+(base.getX()+base.width/2)+","+"y"+bottom+",z"+(base.getY()+base.height/2)+",wx"+base.width+",wy"+base.height+",h"+height+"}");
		}
		public static final Formula.FormulaParser FormulaParser = new Formula.FormulaParser() {
			@Override
			public ZoneRegion parse(String formula) {
				// TODO: implement
				ZureZones.getInstance().getLogger().debug("Pyriamid: under develpment");
				return null;
			}
		};
		private static Pattern pattern = Pattern.compile("(?:Pyramid)?\\{x?([-\\d.]+),(y|b)?([-\\d.]+),z?([-\\d.]+),(wx|w1)?([\\d.]+),(wy|w2)?([\\d.]+),h?([\\d.]+)\\}", Pattern.CASE_INSENSITIVE);
		public static Pattern getFormulaPattern(){ return pattern; }
		public static Pyramid parseFormula(World w, String formula) {
			return parseFormula(w.getName(), formula);
		}
		public static Pyramid parseFormula(String wName, String formula){
			// Groups 1, 3 and 4 hold x, y and z, and groups 6, 8 and 9 hold width, depth and
			// height. For example, x 10, z 4, wx 6 and wz 3 give a 6 by 3 base with its corner at
			// (7, 3).
			Matcher m = pattern.matcher(formula);
			if(m.matches()){
				// the optional tag groups (2, 5, 7) are skipped
				Double x,y,z;
				try{
					x = Double.parseDouble(m.group(1));
					y = Double.parseDouble(m.group(3));
					z = Double.parseDouble(m.group(4));
				}catch(NumberFormatException nfe){ throw new NotImplementedException("Invalid coordinate value.", nfe); }
				Double wx,wz,h;
				try{
					wx = Double.parseDouble(m.group(6));
					wz = Double.parseDouble(m.group(8));
					h = Double.parseDouble(m.group(9));
				}catch(NumberFormatException nfe){ throw new NotImplementedException("Invalid height or radius value.", nfe); }
				// Each value is rounded to the nearest int through float. x and z are the centre of
				// the base, as getFormula writes it, so the corner lies integer halves below them,
				// and y becomes the bottom.
				return new Pyramid(wName, new Rectangle(new Point(Math.round(x.floatValue())-Math.round(wx.floatValue())/2, Math.round(z.floatValue())-Math.round(wz.floatValue())/2), new Dimension(Math.round(wx.floatValue()), Math.round(wz.floatValue())) ), Math.round(y.floatValue()), Math.round(h.floatValue()));
			}return null;
		}
		
		
		@Override
		public Tile toTile() {
			return enclosingCuboid();
		}
		@Override
		protected Tile getStaticTile() { return enclosingCuboid(); }
		public static ZoneRegion fromFormula(World world, String formula) { return parseFormula(world, formula); }
		public static ZoneRegion fromFormula(String wName, String formula) { return parseFormula(wName, formula); }
	}
	
	/**
	 * A ball around center, where points at exactly radius from it count as inside.
	 */
	@Beta
	public static class Sphere extends ZoneRegion{
		private double radius;
		private Vector center;
		/**
		 * This constructor leaves enCub null, and enclosingCuboid builds it on first use.
		 */
		public Sphere(String wName, Vector center, double radius){
			super(wName);
			this.center = center;
			this.radius = radius;
		}
		/**
		 * super(w) dereferences w, so it must not be null; this constructor builds the cuboid at
		 * once.
		 */
		public Sphere(World w, Vector center, double radius){
			super(w);
			this.center = center;
			this.radius = radius;
			generateEnclosingCuboid();
		}
		public double getRadius(){ return radius; }
		public void setRadius(double radius){
			// Only a changed value rebuilds the cuboid.
			if(this.radius!=radius){
				this.radius = radius;
				generateEnclosingCuboid();
			}
		}
		public Vector getCenter(){ return center; }
		public void setCenter(Vector center){
			// A center at zero distance from the current one changes nothing, not even the stored
			// reference.
			if(this.center.distance(center)!=0){
				this.center = center;
				generateEnclosingCuboid();
			}
		}
		public boolean contains(double x, double y, double z) {
			// The BlockVector holds the same doubles, so the test is plain 3D distance: with
			// center (0,0,0) and radius 5, (3,4,0) is inside at distance 5.
			return contains(new BlockVector(x,y,z));
		}
		public boolean contains(Vector vector) {
			if(center.distance(vector)<=radius) return true;
			return false;
		}
		
		private Cuboid enCub = null;
		public static final String FORMULA_REGEX = "(?:Sph(?:ere)?|Ball|Globe)?\\{x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+),r?([\\d.]+)\\}";
		public Cuboid enclosingCuboid() {
			// When no constructor or setter has built it yet, the cuboid is built here from center
			// minus and plus radius on every axis.
			return enCub!=null ? enCub : (enCub = new Cuboid(wName,
					center.clone().add(new Vector(-radius, -radius, -radius)),
					center.clone().add(new Vector(radius, radius, radius)) ));
		}
		@Override
		public Tile toTile() {
			return enclosingCuboid();
		}
		@Override
		protected Tile getStaticTile() { return null; }
		protected void generateEnclosingCuboid() {
			// setRegion replaces the existing cuboid's corner vectors, so the same Cuboid object
			// is kept across radius and center changes.
			if(enCub==null)
				enCub = new Cuboid(wName, new Vector());
			enCub.setRegion(new Vector(center.getX()-radius, center.getY()-radius, center.getZ()-radius),
							new Vector(center.getX()+radius, center.getY()+radius, center.getZ()+radius));
		}
		public Sphere clone(){
			return new Sphere(wName, center.clone(), radius);
		}
		public Formula getFormula() {
			return Formula.fromString("Sphere{x"+center.getX()+",y"+center.getY()+",z"+center.getZ()+",r"+radius+"}");
		}
		/**
		 * This parser logs and returns null on bad numbers, where parseFormula throws; the sphere
		 * has no world name until one is set.
		 */
		public static final Formula.FormulaParser FormulaParser = new Formula.FormulaParser() {
			@Override
			public ZoneRegion parse(String formula) {
				// NOTE: SPHERE DETECTOR
				Matcher M = PATTERN.matcher(formula);
				if(M.matches()){Vector center = null; double radius = 0;
					try{ center = new Vector(Double.parseDouble(M.group(1)), Double.parseDouble(M.group(2)), Double.parseDouble(M.group(3))); }
					catch(NumberFormatException nfe){ ZureZones.getInstance().getLogger().debug("Sphere: §cinvalid center"); return null; }
					try{ radius = Double.parseDouble(M.group(4)); }
					catch(NumberFormatException nfe){ ZureZones.getInstance().getLogger().debug("Sphere: §cinvalid radius"); return null; }
					ZureZones.getInstance().getLogger().debug("Sphere: §byes");
					return new Sphere((String)null, center, radius); }
				ZureZones.getInstance().getLogger().debug("Sphere: no"); return null;
			}
		};
		/**
		 * The radius allows no minus sign, so a negative radius never matches.
		 */
		private static Pattern PATTERN = Pattern.compile("(?:Sph(?:ere)?|Ball|Globe)?\\{x?([-\\d.]+),y?([-\\d.]+),z?([-\\d.]+),r?([\\d.]+)\\}", Pattern.CASE_INSENSITIVE);
		public static Pattern getFormulaPattern(){ return PATTERN; }
		public static Sphere parseFormula(World w, String formula) {
			return parseFormula(w.getName(), formula);
		}
		public static Sphere parseFormula(String wName, String formula) {
			Matcher m = PATTERN.matcher(formula);
			if(m.matches()){
				Double x,y,z,r;
				try{
					x = Double.parseDouble(m.group(1));
					y = Double.parseDouble(m.group(2));
					z = Double.parseDouble(m.group(3));
				}catch(NumberFormatException nfe){ throw new NotImplementedException("Invalid sphere center coordinate value.", nfe); }
				try{ r = Double.parseDouble(m.group(4)); }
				catch(NumberFormatException nfe){ throw new NotImplementedException("Invalid sphere radius value.", nfe); }
				return new Sphere(wName, new Vector(x, y, z), r);
			}return null;
		}
		public static ZoneRegion fromFormula(World world, String formula) { return parseFormula(world, formula); }
		public static ZoneRegion fromFormula(String wName, String formula) { return parseFormula(wName, formula); }
	}

	
	
	
	/**
	 * A null name is reported as the text .null, while getWorld returns null for it.
	 */
	public String getWorldName(){ return wName!=null ? wName : ".null"; }
	public World getWorld(){ return wName!=null ? Bukkit.getWorld(wName) : null; }
	@Deprecated
	public void setWorld(String world){
		// The static tile is renamed as well unless it is null or this region itself; for
		// Cylinder, PolygonColumn and Pyramid that tile is the enclosing cuboid.
		wName = world;
		// Setting the static tile world -- just for safety
		if(getStaticTile()!=null && !this.equals(this.getStaticTile()))
			getStaticTile().setWorld(world);
	}
	/**
	 * w is dereferenced, so a null world throws here.
	 */
	public ZoneRegion(World w){ wName = w.getName(); }
	public ZoneRegion(String worldName){ wName = worldName; }
	public abstract boolean contains(double x, double y, double z);
	public boolean contains(Vector vector) {return contains(vector.getX(), vector.getY(), vector.getZ()); }
	/**
	 * A location with no world is compared as a null name, which matches only a region whose name
	 * is also null.
	 */
	public boolean contains(Location loc){ return contains(loc.getWorld()!=null? loc.getWorld().getName() : null, loc.toVector()); }
	public boolean contains(String wName, Vector loc){
		// Names are compared exactly with Objects.equals here, while Cuboid and Global compare
		// ignoring case; a mismatch prints a console message and returns false.
		if(Objects.equals(this.wName, wName)) return contains(loc.getX(), loc.getY(), loc.getZ());
		Bukkit.getConsoleSender().sendMessage("[Zure] Location dismatch: different worlds ("+wName+" != "+this.wName+")");
		return false;
	}
	public boolean contains(Block block){ return contains(block.getLocation()); }
	@Deprecated
	protected Cuboid enclosingCuboid(){ return null; }
	public abstract Tile toTile();
	protected abstract Tile getStaticTile();
	public abstract ZoneRegion clone();
	public abstract Formula getFormula();
	/**
	 * Covers a whole world: any coordinate is inside, while the location and block overloads check
	 * only the world name, ignoring case.
	 */
	@Beta
	public static final class Global extends ZoneRegion implements Tile{
		public Global(String wName) { super(wName); }
		public Global(World w) { super(w); }
		public boolean contains(double x, double y, double z) { return true; }
		public boolean contains(Location loc) { return loc.getWorld().getName().equalsIgnoreCase(wName); }
		public boolean contains(Block block) { return block.getWorld().getName().equalsIgnoreCase(wName); }
		@Deprecated
		private static final Cuboid enCub = new Cuboid((String) null, new Vector(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE), new Vector(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE));
		@Deprecated
		public Cuboid enclosingCuboid() { return enCub; }
		@Override
		public Tile toTile() {
			return this;
		}
		@Override
		protected Tile getStaticTile() { return this; }
		@Deprecated
		public ZoneRegion clone(){ return this; }
		public Formula getFormula() {
			return Formula.Everything;
		}
		
		@Override
		public boolean collides(Chunk chunk) {
			return chunk.getWorld().getName().equalsIgnoreCase(wName);
		}
		@Override
		public boolean collides(ChunkTile tile) {
			return true;
		}
		public static final Formula.FormulaParser FormulaParser = new Formula.FormulaParser() {
			@Override
			public ZoneRegion parse(String formula) {
				// Lower-cased first and the '#' is optional, so "#All" also matches. Each gives a new
				// region, not a shared constant, whose world the caller sets.
				formula = formula.toLowerCase();
				if(formula.matches("\\#?(nothing|empty)")) return new IrrelativeRegion(false);
				if(formula.matches("\\#?(everything|all)")) return new Global((String) null);
				ZureZones.getInstance().getLogger().debug("Global: no");
				return null;
			}
		};
	}
	/**
	 * world is dereferenced, so it must not be null.
	 */
	public static ZoneRegion fromFormula(World world, String formula) { return fromFormula(world.getName(), formula); }
	public static ZoneRegion fromFormula(String wName, String formula) {
		// The text is turned into a region through Formula, and the world name is then written
		// over whatever that region had. A null region is returned as it is.
		ZoneRegion zr = Formula.fromString(formula).toRegion();
		if(zr!=null) zr.wName = wName;
		return zr;
	}
	protected static void registerFormulaParser(Formula.FormulaParser parser) {
		Formula.registerParser(parser);
	}
	
	/**
	 * Shared world-less constants; each one's clone returns itself.
	 */
	public static final IrrelativeRegion Nothing = new IrrelativeRegion(false);
	public static final IrrelativeRegion Everything = new IrrelativeRegion(true);
	/**
	 * positive decides every answer: contains, both collides checks and the formula. getWorld is
	 * overridden to return null even after setWorld has set a name.
	 */
	private static class IrrelativeRegion extends ZoneRegion implements Tile{
		boolean positive;
		public IrrelativeRegion(boolean positive) {
			super((String)null);
			this.positive = positive;
		}
		@Override
		public boolean contains(double x, double y, double z) { return positive; }
		@Override
		public Cuboid enclosingCuboid() { return null; }
		@Override
		public ZoneRegion clone() { return this; }
		@Override
		public Formula getFormula() {
			return positive ? Formula.Everything : Formula.Nothing;
		}
		@Override
		public World getWorld() { return null; }
		@Override
		public boolean collides(Chunk chunk) {
			return positive;
		}
		@Override
		public Tile toTile() {
			return this;
		}
		@Override
		public String toString() {
			return positive ? "{everything}" : "{nothing}";
		}
		@Override
		public boolean collides(ChunkTile tile) {
			return positive;
		}
		@Override
		protected Tile getStaticTile() { return this; }
	}
	public String toString(){
		// Object's identity hash code is included, so two regions with the same formula print
		// differently; Cuboid and IrrelativeRegion override this.
		return getClass().getSimpleName()+"{"+hashCode()+"} - "+getFormula();
	}
}
