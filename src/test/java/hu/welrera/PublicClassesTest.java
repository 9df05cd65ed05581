/*
 * Calls the plug-in's classes directly, on one server that StandIn.shared enables with the tests'
 * own class loader, so the objects checked are the ones the running plug-in uses. The server lives
 * for the whole run: players, mobs and zones that one test creates through s.run console lines
 * stay for later tests, so each test here uses its own player and zone names. Most tests parse or
 * build a value and pin its behaviour with worked coordinates. The last three mix scripted player
 * actions with direct checks on zones, groups and filters.
 */
package hu.welrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.welrera.entity.EntityGroup;
import hu.welrera.entity.EntitySet;
import hu.welrera.entity.EntitySets;
import hu.welrera.flag.ZoneFlags;
import hu.welrera.player.PlayerGroup;
import hu.welrera.player.PlayerID;
import hu.welrera.player.PlayerProfile;
import hu.welrera.util.Requirement.PlayerRequirement.AccessRequirement;
import hu.welrera.util.Requirement.PlayerRequirement.NameRequirement;
import hu.welrera.utils.Direction;
import hu.welrera.utils.EntityFilter;
import hu.welrera.utils.Localization;
import hu.welrera.utils.LocalizedChannel;
import hu.welrera.utils.Tag;
import hu.welrera.utils.WeakHashMap;
import hu.welrera.zone.Access;
import hu.welrera.zone.ChunkTile;
import hu.welrera.zone.Formula;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneManager;
import hu.welrera.zone.ZoneRegion;
import hu.welrera.zone.ZoneRegionSet;

import java.awt.Polygon;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 29 to 31 and the rules beneath them, called directly on the plug-in the server enabled. */
class PublicClassesTest
{
	static StandIn s;

	@BeforeAll
	static void start() throws Exception
	{
		// shared() builds the server once per run but calls Bukkit.setServer on every call, so
		// Bukkit statics point at it when this class starts.
		s = StandIn.shared();
	}

	static ZoneRegion parse(String formula)
	{
		// There is no null check: tests below expect null for an unknown shape or an unclosed
		// brace, so Formula.fromString must return an object whose toRegion gives null, not null
		// itself.
		return Formula.fromString(formula).toRegion();
	}

	@Test
	void job29_formulasParsePrintAndContain()
	{
		ZoneRegion cuboid = parse("Cuboid{-5,60,-5 -> 5,70,5}");
		// Both corners print as whole block coordinates, as given.
		assertEquals("Cuboid{-5,60,-5 -> 5,70,5}", cuboid.getFormula().toString());
		// Corners name blocks, so the region runs to one past the upper corner: z 5.9 is still
		// inside block 5, while x 6 is the next block.
		assertTrue(cuboid.contains(-5, 60, 5.9) && !cuboid.contains(6, 60, 0));
		ZoneRegion set = parse("Complex{Cuboid{0,60,0 -> 10,70,10} \\ Ball{x5,y65,z5,r2}}");
		// The doubled backslash is one backslash in the text, the difference sign, and the alias
		// Ball prints as Sphere with decimals. Point (5,66,5) is 1 from the ball's centre
		// (5,65,5), within radius 2, so it is cut out; (1,61,1) is far from it.
		assertEquals("Complex{Cuboid{0,60,0 -> 10,70,10} \\ Sphere{x5.0,y65.0,z5.0,r2.0}}", set.getFormula().toString());
		assertTrue(set.contains(1, 61, 1) && !set.contains(5, 66, 5));
		// These two keywords need no braces and cover every point or none.
		assertTrue(parse("#everything").contains(0, 0, 0) && !parse("#nothing").contains(0, 0, 0));
		// Each zone's #nothing keeps its own world, and a brace that nothing closes gives no region.
		ZoneRegion nothing = ZoneRegion.fromFormula("world", "#nothing");
		ZoneRegion.fromFormula("world_nether", "#nothing");
		assertEquals("world", nothing.getWorldName());
		assertNull(parse("}Cuboid{0,60,0 -> 1,61,1"));
	}

	@Test
	void eachShapeParsesAndPrintsItsFormula()
	{
		String[] roundTrips = { "Cuboid{-5.5,60,-5 -> 5,70,5}", "Sphere{x-1.5,y64.0,z-3.0,r4.0}", "Cylinder{x-2.0,y-60.0,z0.0,r3.0,h5.0}" };
		// Each of these prints back exactly as parsed: cuboids keep the given digits, while
		// spheres and cylinders print one decimal.
		for (String formula : roundTrips)
			assertEquals(formula, parse(formula).getFormula().toString());
		// A short shape name, x/y/z prefixes and an arrow without spaces all normalise to the
		// canonical cuboid text.
		assertEquals("Cuboid{1,2,3 -> 4,5,6}", parse("cub{x1,y2,z3->x4,y5,z6}").getFormula().toString());
		ZoneRegion sphere = parse("Globe{0,64,0,2}");
		// Centre (0,64,0), radius 2: (0,66,0) lies exactly 2 away and counts as inside;
		// (1.5,65.5,0) lies √4.5 ≈ 2.12 away, outside.
		assertTrue(sphere.contains(0, 66, 0) && !sphere.contains(1.5, 65.5, 0));
		ZoneRegion cylinder = parse("Cyl{0,60,0,3,5}");
		// Centre (0,60,0), radius 3, height 5: (3,60,0) sits on the rim at the base, inside; y 65
		// is the top face, outside; (2.2,62,2.2) lies √9.68 ≈ 3.11 from the axis, outside.
		assertTrue(cylinder.contains(3, 60, 0) && !cylinder.contains(0, 65, 0) && !cylinder.contains(2.2, 62, 2.2));
		// The generic parser yields no region for a pyramid, even in the form Pyramid prints, so
		// pyramids are read here through ZoneRegion.Pyramid.fromFormula.
		assertNull(parse("Pyramid{x0,y60,z0,wx10,wy10,h10}"));
		// A pyramid's x and z are the centre of its base; it narrows from half the base to its apex.
		ZoneRegion pyramid = ZoneRegion.Pyramid.fromFormula("world", "Pyramid{x-10,b60,z0,w1 10,w2 10,h10}".replace(" ", ""));
		assertEquals("Pyramid{x-10.0,y60,z0.0,wx10,wy10,h10}", pyramid.getFormula().toString());
		// The pyramid's own output parses back to the same text.
		assertEquals(pyramid.getFormula().toString(), ZoneRegion.Pyramid.fromFormula("world", pyramid.getFormula().toString()).getFormula().toString());
		// Base centre (-10,60,0), half-base 5, apex at y 70: halfway up, at y 65, the half-width
		// is 2.5, so x -8 (2 from the centre) is inside and x -7 (3 away) is not; the apex is
		// inside and y 59 lies below the base.
		assertTrue(pyramid.contains(-10, 70, 0) && pyramid.contains(-8, 65, 0) && !pyramid.contains(-7, 65, 0) && !pyramid.contains(-10, 59, 0));
		// The enclosing cuboid spans the full base, x -10 ± 5 and z 0 ± 5, from y 60 up to the
		// apex at 70.
		assertEquals("Cuboid{-15,60,-5 -> -5,70,5}", pyramid.toTile().enclosingCuboid().getFormula().toString());
		ZoneRegion column = new ZoneRegion.PolygonColumn("world", new Polygon(new int[] { 0, 10, 0 }, new int[] { 0, 0, -10 }, 3), -5, 5);
		// The polygon's second axis is z; the column rises 5 from base y -5.
		assertEquals("PolygonColumn{b-5,h5,p{0:0,10:0,0:-10}}", column.getFormula().toString());
		// The triangle's long side runs from (10,0) to (0,-10), where x − z = 10: (1,-1) gives 2,
		// inside, and (9,-9) gives 18, outside; at (1,-1), y 0 is inside and y 1 is not.
		assertTrue(column.contains(1, 0, -1) && !column.contains(1, 1, -1) && !column.contains(9, 0, -9));
		assertTrue(new ZoneRegion.Global("world").contains(Bukkit.getWorld("world").getBlockAt(0, 0, 0)));
		// Global covers the blocks of its own world and none of another.
		assertFalse(new ZoneRegion.Global("world").contains(Bukkit.getWorld("world_nether").getBlockAt(0, 0, 0)));
		// An unknown shape name also gives null.
		assertNull(parse("Cone{1,2,3}"));
	}

	@Test
	void setRelationsCombineLeftToRight()
	{
		// Each relation over (in, in), (in, out), (out, in) and (out, out).
		Map<String, String> tables = Map.of("U", "TTTF", "+", "TTTF", "n", "TFFF", "INTERSECT", "TFFF", "\\", "FTFF", "-", "FTFF", "/", "FFTF", "^", "FTTF", "-5", "FTTF");
		tables.forEach((sign, table) -> {
			// parseID returns a boxed Byte, null for an unknown sign as checked below; unboxing
			// into byte works here because every sign in the table parses.
			byte id = ZoneRegionSet.SetRelations.parseID(sign);
			String got = "";
			for (int i = 0; i < 4; i++)
				got += ZoneRegionSet.calculateSetFunction(i < 2, i % 2 == 0, id) ? "T" : "F";
			assertEquals(table, got, sign);
		});
		assertNull(ZoneRegionSet.SetRelations.parseID("?"));
		ZoneRegion chain = parse("Complex{Cuboid{0,0,0 -> 9,0,0} U Cuboid{20,0,0 -> 29,0,0} n Cuboid{5,0,0 -> 24,0,0}}");
		// Read left to right, (A U B) n C covers 5..9 and 20..24, so 7 and 22 are in and 2 and 15
		// are out; grouped to the right, A U (B n C) would also hold 2.
		assertTrue(chain.contains(7, 0, 0) && chain.contains(22, 0, 0) && !chain.contains(2, 0, 0) && !chain.contains(15, 0, 0));
		// A set built by a caller joins its first region by no relation, whichever method adds it.
		ZoneRegion a = parse("Cuboid{0,0,0 -> 9,0,0}"), b = parse("Cuboid{5,0,0 -> 14,0,0}");
		ZoneRegionSet aLessB = new ZoneRegionSet("world").unioRegion(a).extractionRegion(b);
		// a covers 0..9 and b covers 5..14, so a less b is 0..4: 2 is in, 7 lies in both and is
		// removed, and 12 lies only in b.
		assertTrue(aLessB.contains(2, 0, 0) && !aLessB.contains(7, 0, 0) && !aLessB.contains(12, 0, 0));
		assertTrue(new ZoneRegionSet("world").extractionRegion(a).unioRegion(b).contains(12, 0, 0) && new ZoneRegionSet("world").expandFormula(a, (byte) -2).unioRegion(b).contains(12, 0, 0));
		// A new set holds nothing until a region is added.
		assertTrue(new ZoneRegionSet("world").isEmpty() && !aLessB.isEmpty());
	}

	@Test
	void tilesEncloseEachShapeInItsWorld()
	{
		World world = Bukkit.getWorld("world");
		// A set's tile follows the regions added after it was first asked for, and its inversion.
		ZoneRegionSet set = new ZoneRegionSet("world");
		// An empty set's tile equals the shared Nothing region.
		assertEquals(ZoneRegion.Nothing, set.toTile());
		set.unioRegion(parse("Cuboid{0,0,0 -> 9,0,0}")).toTile();
		// The tile was first built for 0..9; adding 100..101 afterwards widens the enclosing
		// cuboid to 0..101 instead of returning the earlier tile.
		assertEquals("Cuboid{0,0,0 -> 101,0,0}", set.unioRegion(parse("Cuboid{100,0,0 -> 101,0,0}")).toTile().enclosingCuboid().toString());
		// Inverting leaves an unbounded set, whose tile has no enclosing cuboid.
		assertNull(set.invert().toTile().enclosingCuboid());
		// The tiles a cuboid at negative coordinates touches, and the one tile a chunk lies in.
		List<ChunkTile> tiles = new ZoneRegion.Cuboid("world", new Vector(-50, 0, -50), new Vector(-10, 0, -10)).getCollidingChunkTiles(false);
		// Block -50 lies in chunk -4, and the first tile it touches is -1:-1, not 0:0.
		assertEquals("-1:-1", tiles.get(0).getTileX() + ":" + tiles.get(0).getTileZ());
		ChunkTile origin = ZoneManager.getInstance().getWorldData(world).getTile(0, 0);
		// Tile (0,0) holds chunk x 9 but not chunk x 10.
		assertTrue(origin.contains(world.getChunkAt(9, 0)) && !origin.contains(world.getChunkAt(10, 0)));
		// Round shapes and columns enclose the chunks they cover, in their world, after a clone or a change.
		assertTrue(new ZoneRegion.Sphere(world, new Vector(8, 64, 8), 40).toTile().collides(world.getChunkAt(0, 0)));
		ZoneRegion column = new ZoneRegion.PolygonColumn("world", new Polygon(new int[] { 0, 20, 20, 0 }, new int[] { 0, 0, 20, 20 }, 4), 0, 5);
		assertTrue(column.toTile().collides(world.getChunkAt(0, 0)));
		// The clone keeps the column's bounds: x and z 0..20, y 0..5.
		assertEquals("Cuboid{0,0,0 -> 20,5,20}", column.clone().toTile().enclosingCuboid().toString());
		ZoneRegion.Cylinder cylinder = (ZoneRegion.Cylinder) parse("Cyl{0,60,0,3,5}");
		cylinder.toTile();
		cylinder.setRadius(10);
		// The tile was made at radius 3; after setRadius(10) the enclosing cuboid is rebuilt as x
		// and z −10..10, y 60..65 (base 60 plus height 5).
		assertEquals("Cuboid{-10,60,-10 -> 10,65,10}", cylinder.toTile().enclosingCuboid().toString());
	}

	@Test
	void cuboidBoundsContainExpandAndInclude() throws Exception
	{
		ZoneRegion.Cuboid c = new ZoneRegion.Cuboid("world", new Vector(0, 64, 0), new Vector(-4, 60, 4));
		// Corners may come in any order; each axis is sorted, so (0,64,0) and (-4,60,4) become
		// -4,60,0 -> 0,64,4.
		assertEquals("Cuboid{-4,60,0 -> 0,64,4}", c.getFormula().toString());
		assertTrue(c.contains(0.9, 64.9, 4.9) && c.contains(-4, 60, 0));
		// The upper corner block reaches to the next whole number, so 0.9, 64.9 and 4.9 are inside
		// while x 1 is outside; the lower bound is exact, so x -4.1 and y 59.9 are outside.
		assertFalse(c.contains(1, 64, 4) || c.contains(-4.1, 60, 0) || c.contains(0, 59.9, 0));
		c.expand(Direction.parse("x+"), 2);
		c.expand(Direction.parse("down"), 3);
		// x+ by 2 moves the upper x from 0 to 2, and down by 3 moves the lower y from 60 to 57.
		assertEquals("Cuboid{-4,57,0 -> 2,64,4}", c.getFormula().toString());
		c.expandToInclude(new Vector(-10, 70, 2));
		c.expandToInclude(Bukkit.getWorld("world").getBlockAt(3, 64, 9));
		// The vector lowers x to -10 and raises y to 70; the block raises x to 3 and z to 9;
		// bounds that are already wider stay.
		assertEquals("Cuboid{-10,57,0 -> 3,70,9}", c.getFormula().toString());
		// A block of another world throws instead of growing the cuboid.
		assertThrows(ZoneRegion.Cuboid.UnmatchingWorldsException.class, () -> c.expandToInclude(Bukkit.getWorld("world_nether").getBlockAt(0, 0, 0)));
		// Direction.parse accepts more than one spelling of a direction and gives null for an
		// unknown word.
		assertTrue(Direction.EAST.equals(Direction.parse("+X")) && Direction.parse("skyward") == null);
		assertEquals(1, Direction.EAST.toByte());
	}

	@Test
	void job30_tagFilesLoadAndWriteNestingItemsAndColons(@TempDir File folder) throws Exception
	{
		// The input mixes a comment line, a nested child written with a leading dash, a list of
		// dashed items, a blank line and a value that itself holds colons.
		Tag.Data tag = Tag.Handler.load(List.of("# comment", "Name: home", "Access:", "  steve: 3", "  - alex: 2", "Items:", "- first", "- second: 2", "", "Flags:", "  BORDER:", "    GREETING: Time: 12:00", "Region: Cuboid{0,0,0 -> 1,1,1}"));
		// Only the first colon splits key from value, so the greeting keeps "Time: 12:00" whole.
		assertEquals("Time: 12:00", tag.getValue("Flags.BORDER.GREETING"));
		// Paths may use slashes as well as dots and match keys regardless of case: "access" finds
		// Access, and alex sits under steve despite its dash.
		assertEquals("2", tag.getValue("access/steve/alex"));
		// The dashed items become children in file order; second keeps its value, first has none.
		assertEquals("[first, second]", List.of(tag.getChild("Items").getChildKeys()).toString());
		assertNull(tag.getChild("Items").getChild("first").getValue());
		// A missing path throws here, unlike the ReadOnly view below, which gives null.
		assertThrows(java.util.NoSuchElementException.class, () -> tag.getValue("Flags.LOCK"));
		File file = new File(folder, "home.yml");
		Tag.Handler.saveToFile(tag, file);
		// Saving and reading back gives the same lines as the tag in memory.
		assertEquals(Tag.Handler.childrenToLines(tag), Tag.Handler.childrenToLines(Tag.Handler.load(file)));
		// A repeated key replaces the earlier child; children move whole; a leaf has no children.
		assertEquals("[Access: 2]", Tag.Handler.childrenToLines(Tag.Handler.load(List.of("Access: 1", "Access: 2"))).toString());
		Tag.Data moved = new Tag.Data();
		moved.putChildren(tag.getChild("Items"));
		// The moved children keep their order.
		assertEquals("[first, second]", List.of(moved.getChildKeys()).toString());
		// A leaf holds a value but reports no children and an empty key array.
		assertTrue(tag.getChild("Name").getChildren().isEmpty() && tag.getChild("Name").getChildKeys().length == 0);
		tag.getChild("Region").moveUnder(null);
		// moveUnder(null) detaches the child, so neither lookup nor output sees it any more.
		assertFalse(tag.hasChild("Region") || Tag.Handler.childrenToLines(tag).toString().contains("Region"));
		Tag.ReadOnly reader = new Tag.ReadOnly(tag);
		// isChildOf holds for a grandparent too, since BORDER's direct parent is Flags; missing
		// keys give null here rather than throwing.
		assertTrue(reader.getChild("Flags").getChild("BORDER").isChildOf(reader) && reader.getChild("Lock") == null && reader.getOnPath("Flags.LOCK") == null);
	}

	@Test
	void weakHashMapHoldsNullKeysAndValues()
	{
		// Every mode runs the same checks, and its name labels a failing assertion.
		for (WeakHashMap.WeakMode mode : WeakHashMap.WeakMode.values())
		{
			WeakHashMap<String, String> map = new WeakHashMap<>(mode);
			map.put(null, "none");
			map.put("key", null);
			assertEquals("none", map.get(null), mode.name());
			assertNull(map.get("key"));
			// containsKey is true for a key mapped to null, which get alone cannot tell from a
			// missing key.
			assertTrue(map.containsKey("key") && map.keySet().contains(null) && map.values().contains("none"));
			// remove returns the old value, here null.
			assertNull(map.remove("key"));
		}
	}

	@Test
	void localizedChannelFillsPlaceholders() throws Exception
	{
		// Zone is a key with both a value and children; Hi takes two numbered arguments.
		Localization l = Localization.fromTag(Tag.Handler.load(List.of("Zone: Zone", "  no-memebs: None", "  name: Name", "Main:", "  core: Core", "Hi: Hello {0} and {1}")));
		LocalizedChannel c = new LocalizedChannel(Bukkit.getConsoleSender());
		c.setLanguage(l);
		// Drains earlier console output, so the next check sees only these sends.
		s.said("CONSOLE");
		// The checked output shows that _ lowercases the value ("Name" becomes "name"), #
		// uppercases it ("Core" becomes "CORE"), and key lookup ignores case (zone.NAME finds
		// Zone.name).
		c.send("Ł~{_Zone.name} Ł~{#Main.core} Ł~{Zone.no-memebs} Ł~{zone.NAME}");
		c.send("Ł~{Hi}!", "a", "b");
		// A missing key is printed back as its parts between colour and control codes rather than
		// throwing.
		c.send("Ł~{Missing.key}");
		assertEquals("name CORE None Name\nHello a and b!\n§4\021§fMissing§4\032§fkey§4\020§r", s.said("CONSOLE"));
		// A template that uses {1} given only one argument throws.
		assertThrows(IndexOutOfBoundsException.class, () -> c.send("Ł~{Hi}", "a"));
		c.denyReceiveMessages();
		c.sendThru(Bukkit.getConsoleSender(), "Ł~{Hi}", "a", "b");
		// After denyReceiveMessages, sendThru to the console delivers nothing.
		assertEquals("", s.said("CONSOLE"));
	}

	@Test
	void eachPluginListsItsOwnLanguages(@TempDir File folder) throws Exception
	{
		// Only the other plug-in's folder holds lang_xx.yml, so only its list may name xx.
		java.nio.file.Files.writeString(new File(folder, "lang_xx.yml").toPath(), "Locale: xx\n");
		JavaPlugin other = new JavaPlugin() {};
		// The folder is handed to init along with a minimal description.
		other.init(new PluginDescriptionFile(Map.of("name", "Other")), folder, getClass().getClassLoader());
		assertFalse(List.of(Localization.Handler.forPlugin(ZureZones.getInstance().getKernel()).getLanguages()).contains("xx"));
		assertEquals(List.of("xx"), List.of(Localization.Handler.forPlugin(other).getLanguages()));
	}

	@Test
	void flagBooleanWords()
	{
		for (String yes : new String[] { "yes", "YEEAH", "on", "true", "1", "allow", "enable", "enabled" })
			assertEquals(Boolean.TRUE, ZoneFlags.getBooleanValue(yes), yes);
		for (String no : new String[] { "no", "Nooo", "nope", "off", "false", "0", "disallowed", "disabled", "deny", "denied" })
			assertEquals(Boolean.FALSE, ZoneFlags.getBooleanValue(no), no);
		for (String neither : new String[] { "maybe", "yes no", "", "allowed" })
			assertNull(ZoneFlags.getBooleanValue(neither), neither);
	}

	static Map<EntityType, Entity> spawned()
	{
		// The shared world keeps every mob spawned in the run, so a later entity of a type
		// replaces an earlier one here; which one wins follows getEntities' order.
		Map<EntityType, Entity> mobs = new HashMap<>();
		for (Entity e : Bukkit.getWorld("world").getEntities())
			mobs.put(e.getType(), e);
		return mobs;
	}

	@Test
	void job31_entityAndPlayerFiltersAnswerMembership()
	{
		// ella takes the selection tool, left-clicks block (300,60,300), creates ellas and admits
		// fred.
		s.run("join ella", "spawn ZOMBIE 1 64 1", "spawn COW 1 64 1", "ella /zone sel tool", "ella left 300 60 300", "ella /zone create ellas", "ella /zone allow ellas fred");
		Map<EntityType, Entity> mobs = spawned();
		Player ella = Bukkit.getPlayer("ella");
		assertTrue(EntityGroup.HOSTILE.contains(mobs.get(EntityType.ZOMBIE)) && !EntityGroup.HOSTILE.contains(mobs.get(EntityType.COW)));
		EntityFilter filter = new EntityFilter();
		filter.addLayer(new EntityFilter.Layer(EntityGroup.HOSTILE));
		// The cast selects the Object overload of getValueFor; the zombie matches the hostile
		// layer and gets true, the value a layer gives when no positive value is set.
		assertEquals(true, filter.getValueFor((Object) mobs.get(EntityType.ZOMBIE)));
		// A player matches no layer, and a layer with no negative value gives no answer, so the
		// result is null.
		assertNull(filter.getValueFor((Object) ella));
		Zone zone = ZoneManager.getInstance().getZoneByName("ellas");
		// The creator is owner, and nameIs ignores case.
		assertTrue(AccessRequirement.OWNER.meets(ella, zone) && NameRequirement.nameIs("ELLA").meets(ella, zone));
		// fred never joins, yet his PlayerID resolves and he counts as a member but not an owner.
		assertTrue(Access.isMember(PlayerID.get("fred"), zone.getAttributes()) && !Access.isOwner(PlayerID.get("fred"), zone.getAttributes()));
		PlayerGroup group = new PlayerGroup();
		group.addPlayer(PlayerID.get(ella));
		// Lookup by UUID finds ella, but the name with a capital E does not match.
		assertTrue(group.isMember(ella.getUniqueId()) && !group.isMember("Ella") && !group.isMember(java.util.UUID.randomUUID()));
		// A zone unloaded with no copy kept reads its file again.
		zone.unload();
		assertTrue(zone.load() && Access.isOwner(PlayerID.get("ella"), zone.getAttributes()));
		// Refreshing finds the zone a profile was not told of, standing in it or not.
		PlayerProfile profile = PlayerProfile.get(ella);
		profile.refreshCurrentZone();
		// At her join position ella is outside ellas, so refreshing finds no zone.
		assertNull(profile.getCurrentZone());
		s.run("ella move 300.5 60 300.5");
		profile.refreshCurrentZone();
		// At (300.5,60,300.5) she stands in block (300,60,300), the block the zone was made from.
		assertEquals(zone, profile.getCurrentZone());
	}

	@Test
	void entityGroupsSetsAndFilters()
	{
		// gus and four mobs share the spot (2,64,2).
		s.run("join gus", "spawn WOLF 2 64 2", "spawn SKELETON 2 64 2", "spawn PIG 2 64 2", "spawn SPIDER 2 64 2");
		Map<EntityType, Entity> mobs = spawned();
		Entity wolf = mobs.get(EntityType.WOLF), skeleton = mobs.get(EntityType.SKELETON), pig = mobs.get(EntityType.PIG), spider = mobs.get(EntityType.SPIDER);
		Player gus = Bukkit.getPlayer("gus");
		assertFalse(EntityGroup.HOSTILE.contains(wolf) || EntityGroup.MOB.contains(gus) || EntityGroup.ANIMAL.contains(skeleton));
		// The groups overlap: the spider is both hostile and an animal, and HUMANOID takes players
		// as well as skeletons.
		assertTrue(EntityGroup.HOSTILE.contains(spider) && EntityGroup.ANIMAL.contains(spider) && EntityGroup.HUMANOID.contains(gus) && EntityGroup.HUMANOID.contains(skeleton));
		World world = Bukkit.getWorld("world");
		// The dropped item is not counted as living.
		assertTrue(EntityGroup.LIVING.contains(pig) && !EntityGroup.LIVING.contains(world.dropItem(pig.getLocation(), null)));
		// getName(true) gives the plural form.
		assertEquals("creatures", EntityGroup.LIVING.getName(true));
		assertEquals(EntityGroup.HOSTILE, EntitySets.parseSet("Hostile"));
		EntitySet caveSpider = EntitySets.parseSet("cave spider");
		// A single entity type parses from its spaced name and prints as eG: plus the type's
		// constant.
		assertEquals("eG:CAVE_SPIDER", caveSpider.toText());
		assertEquals("Cave_spiders", caveSpider.getName(true));
		// A name that is neither a group nor a type gives null.
		assertNull(EntitySets.parseSet("dragon"));
		EntitySet.Either either = new EntitySet.Either();
		either.add(EntityGroup.ANIMAL);
		either.add(EntitySets.parseSet("skeleton"));
		EntitySet.All all = new EntitySet.All();
		all.addAll(List.of(EntityGroup.ANIMAL, EntityGroup.HOSTILE));
		EntitySet.Neither neither = new EntitySet.Neither();
		neither.add(EntityGroup.MOB);
		// Either holds when any member set does; toArray confirms the two sets added.
		assertTrue(either.contains(pig) && either.contains(skeleton) && !either.contains(gus));
		assertEquals(2, either.toArray(new EntitySet[0]).length);
		// All needs every set (the spider is an animal and hostile, the pig only an animal);
		// Neither needs none (gus is no mob, the wolf is).
		assertTrue(all.contains(spider) && !all.contains(pig) && neither.contains(gus) && !neither.contains(wolf));
		EntityFilter filter = new EntityFilter();
		EntityFilter.Layer hostile = new EntityFilter.Layer(EntityGroup.HOSTILE), animals = new EntityFilter.Layer(EntityGroup.ANIMAL);
		hostile.setPositiveValue("hostile");
		animals.setNegativeValue("other");
		filter.addLayer(hostile);
		filter.addLayer(animals);
		// With layers hostile then animals: the spider, in both, gets "hostile"; the pig, only an
		// animal, gets the default true; gus, in neither, gets the animals layer's negative
		// "other".
		assertEquals("hostile", filter.getValueFor(spider));
		assertEquals(true, filter.getValueFor(pig));
		assertEquals("other", filter.getValueFor(gus));
		filter.addLayer(hostile);
		// Adding the hostile layer a second time changes the spider's answer to true.
		assertEquals(true, filter.getValueFor(spider));
		// A non-entity argument gives null.
		assertNull(filter.getValueFor("not an entity"));
		EntitySet.PlayerSet players = new EntitySet.PlayerSet();
		players.add(gus);
		assertTrue(players.contains(gus) && !players.contains(pig));
		// The text form is p: followed by the player's name.
		assertEquals("p:gus", players.toText());
	}

	@Test
	void requirementsAccessLevelsAndPlayerGroups()
	{
		// hal creates hals at block (400,60,400), admits ida and denies jo; jo and kim never join.
		s.run("join hal", "join ida", "hal /zone sel tool", "hal left 400 60 400", "hal /zone create hals", "hal /zone allow hals ida", "hal /zone deny hals jo");
		Zone zone = ZoneManager.getInstance().getZoneByName("hals");
		Player hal = Bukkit.getPlayer("hal"), ida = Bukkit.getPlayer("ida");
		// ida, admitted, meets both member bounds but not OWNER.
		assertTrue(AccessRequirement.MIN_MEMBER.meets(ida, zone) && !AccessRequirement.OWNER.meets(ida, zone) && AccessRequirement.MAX_MEMBER.meets(ida, zone));
		// The owner's level lies within 2..3, and the member's lies outside -1..1.
		assertTrue(AccessRequirement.BETWEEN((byte) 2, (byte) 3).meets(hal, zone) && !AccessRequirement.BETWEEN((byte) -1, (byte) 1).meets(ida, zone));
		// meets also takes a player name; the owner is not denied.
		assertFalse(AccessRequirement.DENIED.meets("hal", zone));
		assertEquals("a:max-2 a:1-2 name~h.l", AccessRequirement.DENIED.toOutputString() + " " + AccessRequirement.BETWEEN((byte) 1, (byte) 2).toOutputString() + " " + NameRequirement.nameIsLike("h.l").toOutputString());
		// In nameIsLike the dot matches the a of hal, while a capital H fails, so case matters.
		assertTrue(NameRequirement.nameIsLike("h.l").meets(hal, zone) && !NameRequirement.nameIsLike("H.l").meets(hal, zone));
		// jo, denied by command, and kim, never named, both count as denied, and kim is not
		// allowed.
		assertTrue(Access.isDenied(PlayerID.get("jo"), zone.getAttributes()) && Access.isDenied(PlayerID.get("kim"), zone.getAttributes()));
		assertFalse(Access.isAllowed(PlayerID.get("kim"), zone.getAttributes()));
		PlayerGroup group = new PlayerGroup();
		// hal's name and PlayerID are one member, so the second add reports false.
		assertTrue(group.addPlayer("hal") && !group.addPlayer(PlayerID.get("hal")));
		// A random UUID with no player behind it is refused.
		assertFalse(group.addPlayer(java.util.UUID.randomUUID()));
		// ida, added by UUID, is then found by name.
		assertTrue(group.addPlayer(ida.getUniqueId()) && group.isMember("ida"));
		// Removal reports true once, then false.
		assertTrue(group.removePlayer(PlayerID.get("hal")) && !group.isMember("hal") && !group.removePlayer("hal"));
	}
}
