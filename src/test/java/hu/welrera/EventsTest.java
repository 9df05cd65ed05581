/*
 * Checks through command output that the plug-in's events reach an outside Bukkit listener, and
 * that vetoes and replaced values set there are honoured. This class registers itself as that
 * listener on one shared server. Its handlers decide by zone or player name, so each test builds
 * its own zones far apart, from 600 upward, and does not disturb the others.
 */
package hu.welrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.welrera.event.PlayerEnteredZonesEvent;
import hu.welrera.event.PlayerEntersZoneEvent;
import hu.welrera.event.PlayerLeavesZoneEvent;
import hu.welrera.event.PlayerLeftZonesEvent;
import hu.welrera.event.ZoneCreateEvent;
import hu.welrera.event.ZoneDeleteEvent;
import hu.welrera.event.ZonePropertyChangeEvent;
import hu.welrera.zone.ZoneRegion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in's events as another plug-in's listener sees them: it may veto or change (jobs 15, 16, 18 and 22). */
class EventsTest implements Listener
{
	static StandIn s;
	/**
	 * Static because Bukkit calls a separate registered instance; the gate test expects exactly
	 * its two entries here.
	 */
	static List<String> reported = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception
	{
		// vic gets op for setpriority and a spade, so his left click selects a block for create.
		s = StandIn.shared().run("join vic", "join val", "op vic", "vic /zone sel tool");
		// Bukkit ties each listener to a plugin, here the plug-in's kernel.
		Bukkit.getPluginManager().registerEvents(new EventsTest(), ZureZones.getInstance().getKernel());
		// Drops vic's start-up messages so each test reads only its own.
		s.said("vic");
	}

	@EventHandler
	public void onCreate(ZoneCreateEvent event)
	{
		// Sets the flag on every create, so names other than vetoed go on uncancelled.
		event.setCancelled(event.getZoneName().equals("vetoed"));
		if (event.getZoneName().equals("moved"))
			event.setRegion(new ZoneRegion.Cuboid("world", new Vector(700, 60, 700)));
	}

	@EventHandler
	public void onDelete(ZoneDeleteEvent event)
	{
		event.setCancelled(event.getZone().getName().equals("kept"));
	}

	@EventHandler
	public void onChange(ZonePropertyChangeEvent event)
	{
		// Turns a requested 13 into 7 before setProperty applies it.
		if ("13".equals(event.getNewValue()))
			event.setNewValue("7");
	}

	@EventHandler
	public void onEnter(PlayerEntersZoneEvent event)
	{
		// Only val's entry into gate is vetoed; vic passes.
		event.setCancelled(event.getPlayer().getName().equals("val") && event.getZone().getName().equals("gate"));
	}

	@EventHandler
	public void onLeave(PlayerLeavesZoneEvent event)
	{
		event.setCancelled(event.getZone().getName().equals("kept"));
	}

	@EventHandler
	public void onEntered(PlayerEnteredZonesEvent event)
	{
		reported.add(event.getPlayer().getPlayer().getName() + " entered " + event.getZones()[0].getName());
	}

	@EventHandler
	public void onLeft(PlayerLeftZonesEvent event)
	{
		reported.add(event.getPlayer().getPlayer().getName() + " left " + event.getZones()[0].getName());
	}

	@Test
	void createCanBeVetoedOrGetAnotherRegion()
	{
		s.run("vic left 600 60 600", "vic /zone create vetoed", "vic /zone info vetoed", "vic /zone create moved", "vic /zone info moved");
		String said = s.said("vic");
		// The single block 600,60,600 was selected, but moved ends up at 700,60,700.
		assertTrue(said.contains("No zone found: §7vetoed") && said.contains("Formula: §fCuboid{700,60,700 -> 700,60,700}"), said);
	}

	@Test
	void deleteCanBeVetoedAndPriorityChanged()
	{
		s.run("vic left 620 60 620", "vic /zone create kept", "vic /zone delete kept", "vic /zone setpriority kept 13", "vic /zone info kept");
		String said = s.said("vic");
		// Priority shows 7, not 13, and the vetoed delete sends no deleted reply.
		assertTrue(said.contains("§3  Priority: §f7") && !said.contains("deleted"), said);
	}

	@Test
	void enteringAndLeavingCanBeVetoedAndAreReported()
	{
		// vic enters gate and later leaves beyond 650, giving one entered and one left report.
		s.run("vic left 640 60 640", "vic right 650 70 650", "vic /zone create gate", "vic move 645 64 645", "vic move 646 64 646", "vic move 660 64 660", "vic move 661 64 661");
		s.run("val move 645 64 645", "val move 646 64 646");
		assertEquals(List.of("vic entered gate", "vic left gate"), reported);
		// val's vetoed entry leaves him at 0.5 64 0.5 instead of inside gate, and no val report is
		// added.
		assertTrue(s.said("CONSOLE").endsWith("val is at world 645.0 64.0 645.0\nval is at world 0.5 64.0 0.5"));
	}
}
