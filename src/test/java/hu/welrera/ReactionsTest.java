/*
 * Each test gets a new server in its own temporary folder, built by StandIn.start with steve and
 * alex joined and the zone home created. Tests feed console lines that set flags and move players,
 * then compare what each player or the console received since the previous said call, so every
 * said both checks and clears.
 */
package hu.welrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 21 to 26: how the flags and handlers react to what players do, around steve's zone "home"
 * (10..20 on x and z). A move is checked where the player stood before it, so entering takes two
 * moves.
 */
class ReactionsTest
{
	/**
	 * JUnit gives each test a new folder, so zone files never carry over.
	 */
	@TempDir
	File folder;

	StandIn s;

	@BeforeEach
	void start() throws Exception
	{
		// zone() runs steve's selection and create lines and drops his replies.
		s = StandIn.start(folder).run("join steve", "join alex").zone("home", "10 60 10", "20 70 20");
		// Drains start-up output, so checks see only the test's events.
		s.said("CONSOLE");
	}

	@Test
	void job21_buildFlagCancelsBreakingAndPlacingOrLetsThem()
	{
		s.run("steve /zone flag home build deny", "alex break 12 62 12", "alex place 12 66 12 DIRT", "alex break 30 62 30");
		String console = s.said("CONSOLE");
		// The third break, at (30,62,30), is outside home and goes through.
		assertTrue(console.contains("alex's break was cancelled\nalex's place was cancelled\nalex broke the block at world 30.0 62.0 30.0"), console);
		// After clear the flag no longer denies, so the place goes through too.
		s.run("steve /zone flag home build allow", "alex break 12 62 12", "steve /zone flag home build clear", "alex place 12 62 12 DIRT");
		console = s.said("CONSOLE");
		assertTrue(console.contains("alex broke the block at world 12.0 62.0 12.0") && console.contains("alex placed DIRT"), console);
	}

	@Test
	void job22_borderGreetsSaysGoodbyeAndPushesBack()
	{
		s.run("steve /zone flag home greet set &aHello", "steve /zone flag home bye set Bye", "alex move 15 64 15", "alex move 16 64 16", "alex move 30 64 30", "alex move 31 64 31");
		// The & colour code reaches alex as §; each border message comes on the second move, once
		// the first has put him across the border.
		assertEquals("§aHello\nBye", s.said("alex"));
		s.run("steve /zone flag home enter deny", "alex move 15 64 15", "alex move 16 64 16", "info alex");
		// With enter denied, alex stays at (31,64,31) and is given a velocity whose x part is
		// 0.7071, that is 1/√2.
		assertTrue(s.said("CONSOLE").contains("alex is at world 31.0 64.0 31.0\nalex at world 31.0 64.0 31.0, velocity 0.7071067811865475,"));
		s.run("steve /zone flag home enter allow", "steve /zone flag home leave deny", "alex move 15 64 15", "alex move 16 64 16", "alex move 40 64 40", "alex move 41 64 41");
		// With leave denied, the move out to 41 is undone and alex is put back at (16,64,16).
		assertTrue(s.said("CONSOLE").endsWith("alex is at world 40.0 64.0 40.0\nalex is at world 16.0 64.0 16.0"));
	}

	@Test
	void job23_chatFlagKeepsSendersAndRecipients()
	{
		s.run("steve /zone flag home chat send deny", "alex move 15 64 15", "alex move 16 64 16", "alex say hi", "steve say hello");
		// Inside the zone alex's own message is stopped, yet steve's still reaches him.
		assertEquals("§7You cannot send messages from this zone.\n<steve> hello", s.said("alex"));
		assertTrue(s.said("steve").endsWith("§2Sending messages is now denied.\n<steve> hello"));
		s.run("steve /zone flag home chat send allow", "steve /zone flag home chat receive deny", "alex say inside", "steve say outside");
		// With receive denied, neither player gets alex's "inside", while steve's "outside"
		// reaches both.
		assertEquals("<steve> outside", s.said("alex"));
		assertTrue(s.said("steve").endsWith("§2Receiving messages is now denied.\n<steve> outside"));
		// No listener error appears on the console.
		assertFalse(s.said("CONSOLE").contains("Could not pass"));
		// A player who joins standing in a zone is in it at once.
		s.zone("spawn", "-2 60 -2", "4 70 4").run("steve /zone flag spawn chat send deny", "join bob", "bob say hi");
		// bob joins inside spawn's box, so his first message is already stopped.
		assertEquals("§7You cannot send messages from this zone.", s.said("bob"));
	}

	@Test
	void job24_gravityForceFieldLastsUntilThePlayerStops()
	{
		s.run("steve /zone flag home gravity 0.5", "alex move 15 64 15", "alex move 15 64 16", "tick");
		// After one tick, the 1-block step on z shows as the force 0.0 0.0 1.0.
		assertEquals("§7Force: 0.0 0.0 1.0", s.said("alex"));
		// While alex moves, each tick sets the field's velocity again; a tick without a move ends it.
		s.run("alex move 15 64 18", "tick", "info alex", "tick", "alex move 15 64 21", "tick", "info alex");
		String console = s.said("CONSOLE");
		assertTrue(console.contains("at world 15.0 64.0 18.0, velocity 0.0,0.0,1.0") && console.contains("at world 15.0 64.0 21.0, velocity 0.0,0.0,3.0"), console);
		s.run("steve move 15 64 15", "steve move 15 64 16", "tick", "quit steve", "tick");
		// steve quits while his field runs, and the next tick reports no error.
		assertFalse(s.said("CONSOLE").contains("Cannot run"));
	}

	@Test
	void job25_quitDropsSelectionActionAndProfile()
	{
		s.run("alex /zone sel extend", "alex left 1 60 1", "alex /zone check", "quit alex", "join alex", "alex left 12 62 12", "alex /zone sel clear");
		// After quitting and rejoining, the click checks nothing and sel clear finds no selection,
		// so the extend mode, the check action and the selection all ended with the quit.
		assertTrue(s.said("alex").endsWith("§3Click blocks to check their zone.\n§7Nothing selected."));
	}

	@Test
	void job26_spawnWorldChunkItemDamageAndInteractEntityReachTheirHandlers()
	{
		s.run("spawn COW 12 64 12", "world fresh", "steve hold IRON_PICKAXE", "steve break 400 60 400", "info steve", "steve use alex");
		String console = s.said("CONSOLE");
		assertTrue(console.contains("Spawned COW#") && console.contains("[Zure] Initializing world: fresh"), console);
		// Breaking a block outside home while holding a pickaxe leaves its durability at 1.
		assertTrue(console.contains("hand: 1 IRON_PICKAXE (durability 1)") && console.endsWith("steve used alex"), console);
		assertFalse(console.contains("Could not pass"), console);
	}
}
