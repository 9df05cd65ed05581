/*
 * Starts the plug-in from a packed jar and checks its console, a player's help text and the log
 * written when the server stops. A second test runs Main as a separate Java process on the
 * compiled classes and reads what it prints.
 */
package hu.welrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the plug-in enables and disables, and Main prints the Hungarian tags. */
class StartTest
{
	/**
	 * Each test gets its own folder, so logs and data start empty.
	 */
	@TempDir
	File folder;

	@Test
	void job01_enableRegistersCommandsListenersAndLanguageAndDisableClosesTheLog() throws Exception
	{
		StandIn s = StandIn.start(folder).run("zure core", "join steve", "steve /zone");
		String console = s.said("CONSOLE");
		assertTrue(console.contains("[Zure] Localization selected: en"), console);
		assertTrue(console.contains("Version: §b0.1-alpha"), console);
		assertTrue(s.said("steve").contains("/§fzone selection"));
		s.server.stop();
		// The log file is named after the current day and read only after stop, once shutdown has
		// written to it.
		String log = Files.readString(new File(folder, "plugins/ZureZones/Logs/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log").toPath());
		assertTrue(log.contains("INFO]: Shutting down."), log);
		assertFalse(s.said("CONSOLE").contains("Exception"));
	}

	@Test
	void job02_mainPrintsTheHungarianTagsAndTexts() throws Exception
	{
		Path classes = Path.of(StartTest.class.getResource("/plugin.yml").toURI()).getParent();
		// Uses the running Java executable, with the compiled classes folder that holds plugin.yml
		// as working directory and class path; stderr is merged so a failure shows all output.
		Process main = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", ".", "Main").directory(classes.toFile()).redirectErrorStream(true).start();
		String out = new String(main.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(0, main.waitFor(), out);
		assertTrue(out.contains("Main tags:\n  Locale: hu"), out);
		assertTrue(out.contains("Loc tags:\n  Locale: hu"), out);
		assertTrue(out.contains("Locale: hu\nTools.Spade.bsel: Blokk kijelölve: {0}, {1}, {2}"), out);
	}
}
