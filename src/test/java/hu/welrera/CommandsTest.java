/*
 * Tests the plug-in's commands end to end. Each test sends command lines through StandIn, as the
 * console or as a named player, then compares what that recipient was told and sometimes the zone
 * files written under the temporary folder. s.zone(...) sets up a zone before the commands under
 * test run, and job09 shows its owner is steve. said(name) returns only the messages since that
 * recipient was last read, so an exact assertEquals covers just the commands run in between.
 * Selections, permissions and language choices carry over from one run call to the next inside a
 * test, so the order of calls matters.
 */
package hu.welrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 to 20: the commands, each on a freshly started server with steve and alex online. */
class CommandsTest
{
	/**
	 * JUnit fills this field with an empty temporary directory; StandIn.start uses it as the
	 * server folder, and zoneFile reads back the same tree.
	 */
	@TempDir
	File folder;

	/**
	 * start() replaces this before each test method, so every test begins on its own started
	 * server.
	 */
	StandIn s;

	@BeforeEach
	void start() throws Exception
	{
		// Both players join before any test line runs, and later commands address them by these
		// names.
		s = StandIn.start(folder).run("join steve", "join alex");
		// Reads and drops the start-up and join messages on the console, so the first console
		// check in a test sees only its own output.
		s.said("CONSOLE");
	}

	/**
	 * Each zone is saved as <name>.yml under its world's folder; this helper only builds the
	 * overworld path, so nether zones are not read through it.
	 */
	File zoneFile(String name)
	{
		return new File(folder, "plugins/ZureZones/Zones/world/" + name + ".yml");
	}

	@Test
	void job03_menusByLabelFamilyAndPermission()
	{
		// The console's zure menu lists backup.
		assertTrue(s.run("zure").said("CONSOLE").contains("Plugin backup: /§fzure backup"));
		String zure = s.run("steve /zure").said("steve");
		// A player's zure menu leaves backup out, and /zzones answers with the same command menu.
		assertTrue(zure.contains("Commands: /§fzone") && !zure.contains("backup"), zure);
		assertTrue(s.run("steve /zzones").said("steve").contains("Commands: /§fzone"));
		String zone = s.run("steve /zone").said("steve");
		// setpriority is hidden from the zone menu until steve is made op, matching the Operator
		// check in setProperty.
		assertTrue(zone.contains("/§fzone selection") && !zone.contains("setpriority"), zone);
		assertTrue(s.run("op steve", "steve /zone").said("steve").contains("/§fzone setpriority"));
		// An unknown first word gets a hint to both menus, not silence.
		assertEquals("§3Unknown command. Try /zone or /zure.", s.run("steve /zone bogus").said("steve"));
	}

	@Test
	void job04_languageListSelectAndFollowingMessages()
	{
		assertTrue(s.run("steve /zure lang").said("steve").contains("Active: §fen"));
		String list = s.run("steve /zure lang list").said("steve");
		assertTrue(list.contains("- en") && list.contains("- hu"), list);
		// After steve selects hu, alex, who chose nothing, is also answered in Hungarian, so the
		// choice applies beyond the player who made it.
		assertTrue(s.run("steve /zure lang sel hu").said("steve").contains("magyarul beszél"));
		assertTrue(s.run("steve /zure core").said("steve").contains("Verzió"));
		assertTrue(s.run("alex /zone info nothing").said("alex").contains("Nincs ilyen zóna"));
		assertEquals("§7Localization not found.", s.run("steve /zure lang sel xx").said("steve"));
		// Switching back to en brings English replies again.
		assertTrue(s.run("steve /zure lang sel en", "steve /zure core").said("steve").contains("Version"));
	}

	@Test
	void job05_coreAndReload()
	{
		String core = s.run("steve /zure core").said("steve");
		// A fresh server reports zero zones loaded.
		assertTrue(core.contains("Version: §b0.1-alpha") && core.contains("Zones loaded: §b0"), core);
		assertEquals("§7The core command takes no arguments.", s.run("steve /zure core now").said("steve"));
		// core refuses any extra argument, and zure has no reload subcommand.
		assertEquals("§7There is no reload command for zure.", s.run("steve /zure reload").said("steve"));
	}

	@Test
	void job06_backupOnlyForManagers()
	{
		assertEquals("§7You cannot handle plugin backups.", s.run("steve /zure backup list").said("steve"));
		// Granting zone.manager is what opens backup; save only echoes its name and says it is
		// under development.
		s.run("perm steve zone.manager");
		assertTrue(s.run("steve /zure backup").said("steve").contains("backup §fsave"));
		assertEquals("§3Save backup: §fmine\n§7This command is under development.", s.run("steve /zure backup save mine").said("steve"));
		assertTrue(s.run("steve /zure backup list m").said("steve").contains("keyword: §fm"));
	}

	@Test
	void job07_debugListenerTestItemsAndTestError()
	{
		// Switching debug on needs the zure.debug permission.
		assertTrue(s.run("steve /zure debug on").said("steve").contains("no permission for debug"));
		assertTrue(s.run("perm steve zure.debug", "steve /zure debug on").said("steve").contains("Enabled"));
		// test set1 fills steve's hand and test error raises an error whose report goes to steve
		// and tells where it was written.
		s.run("steve /zure test set1", "steve /zure test error");
		assertTrue(s.said("steve").contains("§7[§4Zure§7-§4CMD_Debug§7] TestError\n§7The error was written on "));
		s.run("info steve");
		String info = s.said("CONSOLE");
		// The console info shows both results: the PAPER from set1 with its text, and a ZURE ERROR
		// entry from the test error.
		assertTrue(info.contains("hand: 1 PAPER (durability 0) §r§7[A+B]") && info.contains("ZURE ERROR"), info);
		assertTrue(s.run("steve /zure test").said("steve").contains("/zure test error"));
	}

	@Test
	void consoleDebugSwitchesOnAndOff()
	{
		assertTrue(s.run("zure debug on").said("CONSOLE").contains("Enabled"));
		assertTrue(s.run("zure debug off").said("CONSOLE").contains("Disabled"));
		// Switching off twice is answered the second time with Not active.
		assertTrue(s.run("zure debug off").said("CONSOLE").contains("Not active."));
	}

	@Test
	void job08_helpPagesFormulasAndElements()
	{
		String pages = s.run("steve /zone help").said("steve");
		assertTrue(pages.contains("Page: §fSelection") && pages.contains("Page: §fLanguage"), pages);
		assertTrue(s.run("steve /zone help flags").said("steve").startsWith("§6===== §fZureHelp: Flags"));
		assertTrue(s.run("steve /zone help nothing like it").said("steve").contains("No help page found"));
		// The formula reply shows a cylinder's parameter order: x, y, z, radius, height.
		assertEquals("§3Formula: §6Cylinder{§fx§6,§fy§6,§fz§6,§fradius§6,§fheight§6}", s.run("steve /zure formula cylinder").said("steve"));
		// cube is not a known shape, so no formula is shown.
		assertEquals("§7No formula found for shape: §fcube", s.run("steve /zure formula cube").said("steve"));
		// After elements, a click on slot 2 is logged on the console as cancelled.
		s.run("steve /zure elements", "steve click 2");
		assertTrue(s.said("CONSOLE").contains("steve clicked slot 2: cancelled"));
	}

	@Test
	void job09_zoneInfoShapesAndHere()
	{
		// steve stands at 2,64,2, inside home, before the info calls.
		s.zone("home", "1 63 1", "5 66 5").run("steve move 2 64 2");
		String info = s.run("steve /zone info home").said("steve");
		// A new zone starts at priority 0, lists its owner as o:steve and shows its region as a
		// cuboid formula.
		assertTrue(info.contains("Priority: §f0") && info.contains("Members: §3o:§fsteve") && info.contains("Formula: §fCuboid{1,63,1 -> 5,66,5}"), info);
		s.run("perm steve zure.debug", "steve /zure debug on");
		// With debug on, info adds tile details.
		assertTrue(s.run("steve /zone info home").said("steve").contains("RegionTile"));
		assertTrue(s.run("steve /zone shapes").said("steve").contains("cylinder"));
		// here names the zone at the player's position: 2,64,2 is within 1..5 on x and z and
		// 63..66 on y, while 20,64,20 is not.
		assertEquals("§3Zone: §fhome", s.run("alex move 2 64 2", "alex /zone here").said("alex"));
		assertEquals("§7You are in no zone.", s.run("alex move 20 64 20", "alex /zone here").said("alex"));
		String here = s.run("steve /zure here").said("steve");
		// x=2, z=2 lies in tile 0:0, and this reply has no ----- separator.
		assertTrue(here.contains("Position: §f2§3, §f64§3, §f2") && here.contains("Tile: §f0§3:§f0") && !here.contains("-----"), here);
		// With home in two worlds, info takes the one in the sender's world.
		s.run("steve move 0 64 0 world_nether", "steve left 20 63 20", "steve /zone create home");
		// The nether home is the single block 20,63,20 picked by the left click.
		assertTrue(s.run("steve /zone info home").said("steve").contains("Formula: §fCuboid{20,63,20 -> 20,63,20}"));
	}

	@Test
	void job10_listAndSearch()
	{
		s.zone("home", "1 63 1", "5 66 5").zone("farm", "10 63 10", "12 66 12");
		// list all gives the count and the names in the order the zones were made.
		assertEquals("§3Zones§7(§f2§7)§3: §fhome§3, §ffarm", s.run("steve /zone list all").said("steve"));
		// own counts the sender's zones: two for steve, who owns both, and none for alex.
		assertEquals("§3Zones found: §f2", s.run("steve /zone list own").said("steve"));
		assertEquals("§3Zones found: §f0", s.run("alex /zone list own").said("alex"));
		// A search with * wildcards becomes a case-insensitive regex: *OM* turns into (?i).*OM.*,
		// which matches home but not farm.
		assertEquals("§7Pattern: §f(?i).*OM.*\n§3Zone found: §fhome", s.run("steve /zone search *OM*").said("steve"));
		// A leading # passes the rest as a raw regex, and .*[em] matches both home and farm.
		assertTrue(s.run("steve /zone find #.*[em]").said("steve").contains("Found §f2§3 zones"));
		// Without a wildcard, fa does not find farm; reply index 0 is the pattern and index 1 the
		// result.
		assertEquals("§3No matching zone found.", s.run("steve /zone find fa").said("steve").split("\n")[1]);
		// A # pattern that does not compile is reported as an invalid regex.
		assertTrue(s.run("steve /zone find #(").said("steve").contains("§4Invalid regex: §7("));
	}

	@Test
	void zoneNamesResolveExactBeforeIgnoringCaseAndByTheSendersWorld()
	{
		s.zone("Home", "1 63 1", "2 64 2").zone("home", "5 63 5", "6 64 6");
		// These two zones differ only by case, and an exact name wins, so home and Home each find
		// their own region.
		assertTrue(s.run("steve /zone info home").said("steve").contains("Cuboid{5,63,5 -> 6,64,6}"));
		assertTrue(s.run("steve /zone info Home").said("steve").contains("Cuboid{1,63,1 -> 2,64,2}"));
		// HOME has no exact match, and steve is given Home's region.
		assertTrue(s.run("steve /zone info HOME").said("steve").contains("Cuboid{1,63,1 -> 2,64,2}"));
		// From the console the name stays ambiguous, and the reply ends by listing both candidates
		// as world:name.
		assertTrue(s.run("zone info HOME").said("CONSOLE").endsWith(" - world:Home\n - world:home"));
		// farm now exists in both worlds and steve stands in the nether, so allow and delete act
		// on the nether farm.
		s.zone("farm", "10 63 10", "11 64 11").run("steve move 0 64 0 world_nether", "steve left 20 63 20", "steve /zone create farm");
		assertTrue(s.run("steve /zone allow farm alex").said("steve").endsWith("§2Player §falex§r§2 is now member zone."));
		assertEquals("§2Zone farm§2 deleted.", s.run("steve /zone delete farm").said("steve"));
		// With the nether farm gone, info still finds the overworld farm by name.
		assertTrue(s.run("steve /zone info farm").said("steve").contains("Cuboid{10,63,10 -> 11,64,11}"));
	}

	@Test
	void job11_worldInformation()
	{
		s.zone("home", "1 63 1", "5 66 5").run("op steve", "steve move 3 64 3");
		String world = s.run("steve /zure world").said("steve");
		// One zone of one, and two players, steve and alex, online.
		assertTrue(world.contains("World: §fworld") && world.contains("Zones: §f1§8/1") && world.contains("players: §f2"), world);
		assertEquals("§7No data about world: §fnope", s.run("steve /zure world nope").said("steve"));
		assertTrue(s.run("steve /zure worlds").said("steve").contains("--- §fworld_nether"));
		assertTrue(s.run("steve /zure global").said("steve").contains("§800§31§8/"));
		// tile with x y z answers for the tile holding that block: 3,64,3 is in tile 0:0, where
		// home is buffered.
		assertTrue(s.run("steve /zure tile 3 64 3").said("steve").contains("buffered: §f1 §3zones"));
		// 5 5 names a tile nothing has loaded.
		assertTrue(s.run("steve /zure tile 5 5").said("steve").contains("not loaded"));
		// One zone buffer is active and none is passive while steve stands in home's tile.
		assertTrue(s.run("steve /zure buffer").said("steve").contains("active: §b1\n§3  passive: §b0"));
		// buffer refuses alex, who is not op.
		assertEquals("§7You cannot check the plugin buffer.", s.run("alex /zure buffer").said("alex"));
	}

	@Test
	void globalCountsEveryTileAndAnswersWithoutAny()
	{
		// Before any zone or move the global count is 0.
		assertTrue(s.run("steve /zure global").said("steve").contains("§800§30§8/"));
		// The first move loads tile 0:0 where steve stood, and the second loads tile -2:-2, since
		// -200/160 floors to -2 with 160 blocks per tile.
		s.zone("home", "1 63 1", "5 66 5").run("steve move -200 64 -200", "steve move -201 64 -201");
		assertTrue(s.run("steve /zure worlds").said("steve").contains("§80§32§8/"));
		// global adds up the tiles of every world, still 2 because only the overworld has any
		// loaded.
		assertTrue(s.run("steve /zure global").said("steve").contains("§800§32§8/"));
	}

	@Test
	void tileIndicesFloorForNegativeCoordinates()
	{
		// Each move loads the tile where the player stood before it.
		s.zone("home", "1 63 1", "5 66 5").run("steve move -160 64 -1", "steve move -161 64 -1", "steve move -161 64 -2");
		String here = s.run("steve /zure here").said("steve");
		// At x=-161, z=-2: floor(-161/16) = -11 gives chunk x -11 with local 15, and floor(-2/16)
		// = -1 with local 14; floor(-161/160) = -2 gives tile x -2 with local 159, and
		// floor(-2/160) = -1 with local 158.
		assertTrue(here.contains("Chunk: §f-11§3:§f-1 §8(§715§8:§714§8)") && here.contains("Tile: §f-2§3:§f-1 §8(§7159§8:§7158§8)"), here);
		assertTrue(s.run("steve /zure tile").said("steve").contains("at: §7world§8;§f-2§8:§f-1"));
		// -160 is exactly -1 * 160, so that block begins tile -1, while -161 falls in tile -2.
		assertTrue(s.run("steve /zure tile -160 64 -1").said("steve").contains("at: §7world§8;§f-1§8:§f-1"));
		assertTrue(s.run("steve /zure tile -161 64 -1").said("steve").contains("at: §7world§8;§f-2§8:§f-1"));
	}

	@Test
	void job12_playerInformation()
	{
		assertTrue(s.run("steve /zure player alex").said("steve").contains("Player: §falex"));
		// steve owns nothing yet and stands in no zone, shown as #global.
		assertTrue(s.run("steve /zure me").said("steve").contains("Zones owned: §f0\n§3    list: §7/§fzone list o:§7<§fname§7>\n§3  Limitations: §f...\n§3  Now at: §f§7§o#global"));
		// Joining inside a zone starts the player's profile in it.
		s.zone("spawn", "-2 60 -2", "4 70 4").run("join bob");
		// spawn, made by the helper, counts for steve, not for bob.
		assertTrue(s.run("bob /zure me").said("bob").contains("Zones owned: §f0") && s.run("steve /zure player steve").said("steve").contains("Zones owned: §f1"));
		// bob joined inside spawn, so his profile places him there without any move.
		assertTrue(s.run("steve /zure player bob").said("steve").contains("Now at: §fspawn"));
		// A player who has quit is still found by name.
		assertTrue(s.run("quit alex", "steve /zure player alex").said("steve").contains("Player: §falex"));
		// A name never seen gets this exact refusal.
		assertEquals("§7Player §fnobody §7has not played here before.", s.run("steve /zure player nobody").said("steve"));
	}

	@Test
	void job13_selectionCommands()
	{
		assertTrue(s.run("steve /zone sel").said("steve").contains("..§fextend"));
		// clear is refused when nothing is selected.
		assertEquals("§7Nothing selected.", s.run("steve /zone sel clear").said("steve"));
		assertEquals("§3Zure spade given.", s.run("steve /zone sel tool").said("steve"));
		// A second spade right away has to wait, even with an empty hand.
		assertTrue(s.run("steve hold nothing", "steve /zone sel tool").said("steve").startsWith("§7Wait 1"));
		// The spade is only given into an empty hand.
		assertEquals("§7Empty your hand first.", s.run("alex hold DIRT", "alex /zone sel tool").said("alex"));
		assertEquals("§3Select blocks.\n§3One block selected.", s.run("steve /zone sel extend", "steve left 1 63 1").said("steve"));
		// With -c each right click keeps extending: 3,65,3 grows the box from 1,63,1 to 3,65,3,
		// 2,64,2 is already inside, and the second extend -c interrupts.
		s.run("steve /zone sel extend -c", "steve right 3 65 3", "steve right 2 64 2", "steve /zone sel extend -c");
		assertEquals("§3Select blocks continuously.\n§3Expanded to include: 3, 65, 3\n§7Already contained.\n§7Zone selecting interrupted.", s.said("steve"));
		// expand 2 +z moves the positive z face from 3 to 5, so home is made as 1,63,1 -> 3,65,5.
		assertEquals("§3Selection expanded to §fz_positive§3 by §f2", s.run("steve /zone sel expand 2 +z").said("steve"));
		s.run("steve /zone create home", "steve /zone sel global");
		// Reply index 1 skips create's own reply; sel global selects the whole world.
		assertEquals("§3The whole world world§3 is selected.", s.said("steve").split("\n")[1]);
		// A whole-world selection is not a cuboid, so it cannot be expanded.
		assertEquals("§7Only a cuboid selection can be expanded.", s.run("steve /zone sel expand 1 up").said("steve"));
		// sel zone takes world/name and selects that zone's region.
		assertEquals("§7Selected: §fCuboid{1,63,1 -> 3,65,5}", s.run("steve /zone sel zone world/home").said("steve"));
		assertEquals("§7Under development: sphere selection", s.run("steve /zone sel sphere").said("steve"));
		assertEquals("§3Selection cleared.", s.run("steve /zone sel no").said("steve"));
		// After sel no cleared the selection, expand reports that there is none.
		assertEquals("§7You have no selection.", s.run("steve /zone sel expand 1 up").said("steve"));
	}

	@Test
	void directionsParseTheirAliases()
	{
		// Every alias below expands the single block selected at 0,60,0.
		s.run("steve /zone sel extend", "steve left 0 60 0");
		// Covers sign-before and sign-after axis forms, digit vectors such as 001 and 00-1,
		// vertical and compass names, and mixed case.
		String[] aliases = { "+z", "-z", "z+", "001", "00-1", "x-", "0+0", "up", "hell", "north", "East" };
		for (String alias : aliases)
			assertTrue(s.run("steve /zone sel expand 1 " + alias).said("steve").contains("expanded"), alias);
		assertEquals("§7Unknown direction: sideways§7", s.run("steve /zone sel expand 1 sideways").said("steve"));
		// An unknown direction or a non-number amount each get a refusal that names the bad input.
		assertEquals("§7Invalid value: x§7", s.run("steve /zone sel expand x up").said("steve"));
	}

	@Test
	void job14_spadeSelectsHitsAndDoesNotWear()
	{
		// left selects a block, right extends to 4,66,2, a right click inside is reported, a left
		// click on no block clears, and the last right click selects 7,63,7 anew.
		s.run("steve /zone sel tool", "steve left 1 63 1", "steve right 4 66 2", "steve right 2 64 2", "steve left", "steve right 7 63 7");
		assertEquals("§3Zure spade given.\n§7Block selected: 1, 63, 1\n§7Selection extended to: 4, 66, 2\n§7Already selected: 2, 64, 2\n§7Selection cleared.\n§7Block selected: 7, 63, 7", s.said("steve"));
		// steve hits and breaks with the spade in hand, then alex does the same with an iron
		// pickaxe, so both tools' durability can be compared.
		s.run("steve hit alex", "steve move 0.5 63 0.5", "steve hit alex", "steve break 0 50 0", "info steve", "alex hold IRON_PICKAXE", "alex hit steve", "alex break 0 50 1", "info alex");
		String console = s.said("CONSOLE");
		assertTrue(console.contains("steve hit alex for 1.0") && console.contains("steve hit alex for 1.5") && console.contains("alex hit steve for 2.0"), console);
		// The spade stays at durability 0 after hitting and breaking, while the pickaxe's
		// durability value becomes 1.
		assertTrue(console.contains("hand: 1 IRON_SPADE (durability 0)") && console.contains("hand: 1 IRON_PICKAXE (durability 1)"), console);
	}

	@Test
	void job15_createMakesTheCreatorOwnerAndSavesTheZone() throws Exception
	{
		// create needs a selection first.
		assertEquals("§7You have no selection.", s.run("steve /zone create home").said("steve"));
		s.run("steve /zone sel tool", "steve left 1 63 1", "steve right 5 66 5", "steve /zone create home");
		assertTrue(s.said("steve").endsWith("§2Zone home§2 created."));
		// The saved file lists steve under Access with level 3, the owner level that mayManage
		// tests for.
		assertTrue(Files.readString(zoneFile("home").toPath()).contains("Access: \n  steve: 3\n"));
		// Names must be unique within a world.
		assertEquals("§7A zone in this world is already named §fhome", s.run("steve /zone create home").said("steve"));
		assertEquals("§7Usage: /zone create <name>", s.run("steve /zone create").said("steve"));
		// The console gets the player-only refusal.
		assertTrue(s.run("zone create x").said("CONSOLE").endsWith("§7Only players can do this."));
	}

	@Test
	void job16_deleteByOwnerOrManagerRemovesZoneAndFile()
	{
		s.zone("home", "1 63 1", "5 66 5").run("alex move 2 64 2");
		// alex is not an owner and has no manager permission, so mayManage refuses.
		assertEquals("§7You have not enough rights for the zone to do that.", s.run("alex /zone delete home").said("alex"));
		assertEquals("§2Zone home§2 deleted.", s.run("steve /zone delete home").said("steve"));
		// delete also removes the zone file.
		assertFalse(zoneFile("home").exists());
		// alex still stands at 2,64,2, and here now finds no zone there.
		assertEquals("§7You are in no zone.", s.run("alex /zone here").said("alex"));
		assertTrue(s.run("steve /zone info home").said("steve").contains("No zone found"));
		s.zone("farm", "1 63 1", "2 64 2");
		// The console passes mayManage and may delete without being a player.
		assertTrue(s.run("zone delete farm").said("CONSOLE").contains("Zone farm§2 deleted."));
	}

	@Test
	void job17_flagCommandsRunAndSave() throws Exception
	{
		s.zone("home", "1 63 1", "5 66 5");
		// Without a flag name, the usage lists every flag name joined by §3, .
		assertTrue(s.run("steve /zone flag home").said("steve").contains("Flags: §fBorder§3, §fBuild§3, §fChat"));
		// The flag's own command answers with Flag found, then its result.
		assertEquals("§8[§3Zure§8] §7Flag found: §fBuild\n§2Now denied to build.\n§7Noone can build.", s.run("steve /zone flag home build deny").said("steve"));
		assertEquals("§2Message set.", s.run("steve /zone flag home greet set Hi there").said("steve").split("\n")[1]);
		assertEquals("§7Type the message too.", s.run("steve /zone flag home greet set").said("steve").split("\n")[1]);
		// bye without a subcommand shows its help with the {player} variable.
		assertTrue(s.run("steve /zone flag home bye").said("steve").contains("§7  variables: {player}"));
		s.run("steve /zone flag home bye set See you", "steve /zone flag home leave deny", "steve /zone flag home chat receive deny", "steve /zone flag home gravity 2");
		// lock alone reports its state.
		assertTrue(s.run("steve /zone flag home lock").said("steve").endsWith("Lock: §cOFF"));
		assertEquals("§7Flag not found: §fnosuch", s.run("steve /zone flag home nosuch").said("steve"));
		// The rights check comes before the flag runs.
		assertEquals("§7You have not enough rights for the zone to do that.", s.run("alex /zone flag home build allow").said("alex"));
		String file = Files.readString(zoneFile("home").toPath());
		// The saved layout: greeting, farewell and leave sit under BORDER, build deny is saved as
		// false while leave keeps deny, chat deny goes under RECEIVE, and gravity 2 is stored as
		// 2.0.
		assertTrue(file.contains("  BORDER: \n    GREETING: Hi there\n    FAREWELL: See you\n    LEAVE: deny\n  BUILD: false\n  CHAT\n    RECEIVE: false\n  GRAVITY: 2.0\n"), file);
	}

	@Test
	void job18_priorityAndParentForManagers()
	{
		s.zone("home", "1 63 1", "5 66 5").zone("big", "0 60 0", "9 70 9");
		// steve owns home yet is refused before op, because setProperty checks only the Operator
		// permission.
		assertEquals("§7You have no permission for setpriority.", s.run("steve /zone setpriority home 5").said("steve"));
		s.run("op steve");
		assertEquals("§2Priority: §f5", s.run("steve /zone setpriority home 5").said("steve"));
		// five is not a number, so changeProperty fails and the usage is shown.
		assertEquals("§7Usage: /zone setpriority <zone> <number>", s.run("steve /zone setpriority home five").said("steve"));
		assertEquals("§2Parent: §fbig", s.run("steve /zone setparent home big").said("steve"));
		String info = s.run("steve /zone info home").said("steve");
		assertTrue(info.contains("Priority: §f5") && info.contains("Parent: §fbig"), info);
		// Setting home's parent leaves big without one.
		assertFalse(s.run("steve /zone info big").said("steve").contains("Parent"));
		// Both zones hold 2,64,2, and home is listed first.
		assertEquals("§3Zones: §fhome§7, §7big", s.run("steve move 2 64 2", "steve /zone here").said("steve"));
	}

	@Test
	void job19_allowDenyAndAddowner()
	{
		s.zone("home", "1 63 1", "5 66 5").run("join carl", "join dora");
		assertEquals("§2Player §falex§r§2 is now member zone.", s.run("steve /zone allow home alex").said("steve"));
		// addowner takes several names and answers for them together.
		assertEquals("§3Now owners: carl§3, §fdora§3", s.run("steve /zone addowner home carl dora").said("steve"));
		// Reply index 3 of info holds the members: + marks a member and o: an owner.
		String members = s.run("steve /zone info home").said("steve").split("\n")[3];
		assertTrue(members.contains("§3+§falex") && members.contains("§3o:§fcarl") && members.contains("§3o:§fdora"), members);
		assertEquals("alex is no longer a member of the zone.", s.run("steve /zone deny home alex").said("steve"));
		// An owner may give up their own ownership, and the reply addresses them directly.
		assertEquals("You, dora, are no longer an owner of the zone.", s.run("dora /zone deny home dora").said("dora"));
		// carl and steve remain owners, and alex is gone entirely.
		assertEquals("§3  Members: §3o:§fcarl §3o:§fsteve", s.run("steve /zone info home").said("steve").split("\n")[3]);
	}

	@Test
	void accessRulesOfAllowAndDeny()
	{
		s.zone("home", "1 63 1", "5 66 5").run("join carl");
		// Without access, alex cannot change access to the zone, not even for himself.
		assertEquals("§7You cannot modify access for zone: §fhome", s.run("alex /zone allow home alex").said("alex"));
		assertEquals("§2Player §falex§r§2 is now owner of the zone.", s.run("steve /zone allow home o:alex").said("steve"));
		// Granting the same level twice is answered with already owner.
		assertEquals("§3Player §falex§r§3 is already owner of the zone.", s.run("steve /zone allow home o:alex").said("steve"));
		// Now an owner, alex may deny carl but not steve, who also owns the zone.
		assertEquals("§7You cannot deny player §fsteve§7 from zone: §fhome", s.run("alex /zone deny home steve").said("alex"));
		assertEquals("§3carl is now denied from zone home.", s.run("alex /zone deny home carl").said("alex"));
		assertEquals("§7Player §fcarl§r§7 is already denied from zone: §fhome", s.run("alex /zone deny home carl").said("alex"));
		// allow on a denied player only lifts the denial.
		assertEquals("§2Player §fcarl§r§2 is now not denied from the zone.", s.run("steve /zone allow home carl").said("steve"));
		assertEquals("§7Usage: /zone allow <zone> <player>", s.run("steve /zone allow home").said("steve"));
		// From the console, allow is refused as player-only.
		assertTrue(s.run("zone allow home carl").said("CONSOLE").endsWith("§7This command only usable for player now."));
		// alex is already an owner, so addowner reports him as failed.
		assertEquals("§4Owners failed to added: §ealex", s.run("steve /zone addowner home alex").said("steve"));
		// An unknown zone name is reported back with the name.
		assertTrue(s.run("steve /zone allow nothing carl").said("steve").contains("Zone not found: §fnothing"));
	}

	@Test
	void job20_checkNamesTheZoneOfClickedBlocks()
	{
		// The second check interrupts the first, so the last left click gets no reply.
		s.zone("home", "1 63 1", "5 66 5").run("alex /zone check", "alex left 2 63 2", "alex right 9 70 9", "alex /zone check", "alex left 2 63 2");
		// 2,63,2 is stone inside home, and 9,70,9 is air outside every zone.
		assertEquals("§3Click blocks to check their zone.\n§3This stone is in the §fhome§3 zone.\n§3This air is not contained by any zone.\n§7Zone checking interrupted.", s.said("alex"));
	}
}
