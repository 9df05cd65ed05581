/*
 * Checks what survives a restart. Each test starts a server in a temporary folder, does its work
 * and stops it, then starts a new one on the same folder and reads back what came from disk. job27
 * covers regions, members, flags and priority; job28 covers the day log, the developer log and
 * error files. In job28 the zone files are written by hand, one without a Name line, so a load
 * failure is logged while the other zone still loads.
 */
package hu.welrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 27 and 28: zone files, logs and error files outlive a restart of the server. */
class KeepingDataTest
{
	@TempDir
	File folder;

	@Test
	void job27_zoneWithAllItsDataComesBackAfterARestart() throws Exception
	{
		StandIn s = StandIn.start(folder).run("join steve", "join alex").zone("neg", "-20 60 -20", "-10 70 -10");
		// o:bob names a player who never joined, and he must still be an owner after the restart.
		s.run("steve /zone allow neg alex", "steve /zone allow neg o:bob", "steve /zone flag neg build deny", "steve /zone flag neg greet set Hello",
				"steve /zone flag neg chat send deny", "steve /zone flag neg gravity 0.5", "op steve", "steve /zone setpriority neg 3");
		// The nether gets a cuboid zone, nz, and everywhere, made from a whole-world selection.
		s.run("steve move 0 64 0 world_nether", "steve left 1 61 1", "steve right 3 65 3", "steve /zone create nz", "steve /zone flag nz build deny", "steve /zone sel global", "steve /zone create everywhere");
		s.server.stop();
		// The worlds the server already has load their zones at the start, so the flags act at once.
		s = StandIn.start(folder);
		assertTrue(s.run("zone info nz").said("CONSOLE").contains("Formula: §fCuboid{1,61,1 -> 3,65,3}"));
		// alex breaks inside neg before steve rejoins, so the build denial works with no owner
		// online.
		s.run("join alex", "alex break -15 62 -15", "join steve");
		assertTrue(s.said("CONSOLE").contains("alex's break was cancelled"));
		String info = s.run("steve /zone info neg").said("steve");
		// Priority, the four flags set above and the negative cuboid all came back from the file.
		assertTrue(info.contains("Priority: §f3") && info.contains("Flags: §f4") && info.contains("Formula: §fCuboid{-20,60,-20 -> -10,70,-10}"), info);
		assertTrue(info.contains("§3+§falex") && info.contains("§3o:§fbob") && info.contains("§3o:§fsteve"), info);
		// The first move loads the tile, the second enters neg and shows the greeting, say is
		// blocked by the chat flag, and tick applies the gravity force.
		s.run("alex move -15 64 -15", "alex move -15 64 -14", "alex say hi", "tick");
		assertEquals("Hello\n§7You cannot send messages from this zone.\n§7Force: 0.0 0.0 1.0", s.said("alex"));
		assertTrue(new File(folder, "plugins/ZureZones/Zones/world/.global.yml").exists());
		// everywhere still covers any nether position after the restart.
		assertEquals("§3Zone: §feverywhere", s.run("steve move 50 64 50 world_nether", "steve /zone here").said("steve"));
	}

	@Test
	void job28_logsGrowByTheDayAndThrownErrorsGoToFiles() throws Exception
	{
		StandIn.start(folder).server.stop();
		File zones = new File(folder, "plugins/ZureZones/Zones/world");
		zones.mkdirs();
		// Lacking a Name line, this file fails to load and yields the one error file.
		Files.writeString(new File(zones, "broken.yml").toPath(), "Region: Cuboid{0,0,0 -> 1,1,1}\n");
		Files.writeString(new File(zones, "fine.yml").toPath(), "Name: fine\nPriority: 0\nRegion: Cuboid{0,0,0 -> 1,1,1}\n");
		StandIn.start(folder).run("join steve", "steve /zone info fine").server.stop();
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String log = Files.readString(new File(folder, "plugins/ZureZones/Logs/" + day + ".log").toPath());
		// Splitting on the marker gives one more part than it occurs, so two starts in this folder
		// both appended to one day log.
		assertEquals(2, log.split("INFO\\]: Initializing\\.\\.\\.").length - 1, log);
		assertTrue(log.contains("failed to load: broken.yml") && log.contains("loaded 1 zones"), log);
		// Developer lines go to a second log whose name adds ' after the day.
		assertTrue(Files.readString(new File(folder, "plugins/ZureZones/Logs/" + day + "'.log").toPath()).contains("DEV+]: Formula is cuboid!"));
		File[] errors = new File(folder, "plugins/ZureZones/Logs/Errors").listFiles();
		assertEquals(1, errors.length);
		assertTrue(Files.readString(errors[0].toPath()).startsWith("java.lang.NullPointerException"));
		// A log closed while the plug-in runs takes the next lines again.
		File shared = new File(StandIn.shared().folder, "plugins/ZureZones/Logs/" + day + ".log");
		// The shared server's logger is closed, then written to; the line must still reach its day
		// log.
		ZureZones.getInstance().getLogger().closeGeneral();
		ZureZones.getInstance().getLogger().logGeneral("Logging again.");
		assertTrue(Files.readString(shared.toPath()).contains("INFO]: Logging again."));
	}
}
