package hu.welrera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.bukkit.Bukkit;

import standin.Server;

/**
 * Drives the stand-in server in-process as README's start command does: the plug-in's jar, packed
 * from the test class path, lies in plugins/, the server loads it and console lines run.
 */
final class StandIn
{
	final File folder;
	final Server server;

	private StandIn(File folder)
	{
		this.folder = folder;
		server = new Server(folder);
	}

	/** A server in the folder whose plug-in is a fresh copy, with classes of its own. */
	static StandIn start(File folder) throws Exception
	{
		Path classes = Path.of(StandIn.class.getResource("/plugin.yml").toURI()).getParent();
		new File(folder, "plugins").mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "plugins/ZureZones.jar")), manifest);
				Stream<Path> files = Files.walk(classes))
		{
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
			{
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, jar);
			}
		}
		StandIn s = new StandIn(folder);
		s.server.loadPlugins();
		return s;
	}

	private static StandIn shared;

	/** One server for the run whose plug-in shares the tests' classes, for tests that call them. */
	static StandIn shared() throws Exception
	{
		if (shared == null)
		{
			shared = new StandIn(Files.createTempDirectory("zure").toFile());
			shared.server.enable(StandIn.class.getClassLoader());
		}
		Bukkit.setServer(shared.server);
		return shared;
	}

	StandIn run(String... lines)
	{
		for (String line : lines)
			server.run(line);
		return this;
	}

	/** What the player, or CONSOLE, received since the last call, a message a line. */
	String said(String name)
	{
		return String.join("\n", server.received(name));
	}

	/** Steve takes the Zure spade and makes a zone of the two corners; his replies are dropped. */
	StandIn zone(String name, String corner1, String corner2)
	{
		run("steve /zone sel tool", "steve left " + corner1, "steve right " + corner2, "steve /zone create " + name);
		server.received("steve");
		return this;
	}
}
