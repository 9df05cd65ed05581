/*
 * Handles a gravity flag stored as a Double GRAVITY node. When a player enters zones and the first
 * zone by priority has gravity other than 1, an ANTIGRAVITY field is kept for that player. A
 * one-tick repeating task is started if none is running. The task applies each field every tick,
 * drops players who are offline, and cancels itself once the map is empty. The static fields map
 * and taskID are shared by the listeners, the task and the fields, which may remove their own
 * entry.
 */
package hu.welrera.flag;

import com.google.common.collect.Lists;

import hu.welrera.ZureZones;
import hu.welrera.event.PlayerEnteredZonesEvent;
import hu.welrera.event.PlayerLeftZonesEvent;
import hu.welrera.utils.Tag;
import hu.welrera.zone.AttributeContainer;
import hu.welrera.zone.ZoneAttributes;
import hu.welrera.zone.ZoneList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;

public class FLAG_Force extends ZoneFlag.Craft implements Listener {
	public static final FLAG_Force THIS = new FLAG_Force();

	private FLAG_Force() {
		// Creating THIS registers the listener, so the plugin instance and its kernel must exist
		// before this class loads.
		Bukkit.getPluginManager().registerEvents(this, ZureZones.getInstance().getKernel());
	}

	@EventHandler
	public void onPlayerEntersZone(PlayerEnteredZonesEvent event) {
		ZoneList list = new ZoneList(Lists.newArrayList(event.getZones()));
		// Only the first zone after sorting decides, and the list must not be empty. The gravity
		// value is only compared with 1: it is not passed to the field.
		list.sortByPriority();
		double gravity = getGravity(list.get(0));
		if (gravity != 1.0) {
			final Player p = event.getPlayer().getPlayer();
			fields.put(p.getUniqueId(), new ForceField.ANTIGRAVITY(p.getLocation()));
			// -1 means no task is scheduled, so a second task is never started. The task first
			// runs after one tick, then runs every tick.
			if (taskID == -1)
				taskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(ZureZones.getInstance().getKernel(), task, 1l, 1l);
		}
	}

	private static Runnable task = new Runnable() {
		@Override
		public void run() {
			// An empty map cancels the task and resets taskID, so the next entry schedules a fresh
			// task.
			if (fields.size() > 0) {
				// iterate over a copy, applyForce may remove the entry
				for (UUID id : new ArrayList<UUID>(fields.keySet())) {
					Player p = Bukkit.getPlayer(id);
					// A player who has quit has no field to apply any more.
					if (p == null)
						fields.remove(id);
					else
						fields.get(id).applyForce(p);
				}
			} else {
				Bukkit.getScheduler().cancelTask(taskID);
				taskID = -1;
			}
		}
		
	};

	@EventHandler
	public void onPlayerLeavesZone(PlayerLeftZonesEvent event) {
		// Only players who already have a field are checked.
		if (fields.containsKey(event.getPlayer().getPlayer().getUniqueId())) {
			ZoneList list = new ZoneList(Lists.newArrayList(event.getZones()));
			list.sortByPriority();
			double gravity = getGravity(list.get(0));
			if (gravity != 1.0)
				fields.remove(event.getPlayer().getPlayer().getUniqueId());
		}
	}

	/**
	 * Player UUID to active field.
	 */
	private static HashMap<UUID, ForceField> fields = new HashMap<UUID, ForceField>();
	private static int taskID = -1;

	/**
	 * Returns 1 when the node is unset or not a Double. For example, 0.5 gives 0.5, but an Integer
	 * 2 gives 1.
	 */
	public static double getGravity(AttributeContainer container) {
		final Object value = container.getAttributes().getFlagNode("GRAVITY");
		if ((value != null) && (value instanceof Double))
			return (double) value;
		return 1;
	}

	@Override
	public String getName() {
		return "Force";
	}

	@Override
	public void addSaveData(Tag.Data data, ZoneAttributes zone) {
		// Stored as text. loadData parses it back with Double.valueOf, which throws
		// NumberFormatException on text that is not a number.
		if (zone.getFlagNode("GRAVITY") != null)
			data.putChild("GRAVITY", String.valueOf(zone.getFlagNode("GRAVITY")));
	}

	@Override
	public void loadData(ZoneAttributes zone, Tag data) {
		final Tag GRAVITY = data.getChild("GRAVITY");
		if (GRAVITY != null)
			zone.setFlagNode("GRAVITY", Double.valueOf(GRAVITY.getValue()));
	}

	@Override
	public boolean hasValue(ZoneAttributes zone) {
		return false;
	}

	@Override
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args) {
		// Only "gravity" is handled. One argument reports the value, two arguments set it, and
		// longer input does nothing.
		if (args[0].equalsIgnoreCase("gravity")) {
			if (args.length == 1) {
				sender.sendMessage("§7Gravity is: §f" + getGravity(data));
			} else if (args.length == 2) {
				double grav = Double.parseDouble(args[1]);
				// Setting 1 clears the node instead of storing it, since 1 is what getGravity
				// returns when the node is unset.
				if (grav == 1) {
					data.getAttributes().clearFlagNode("GRAVITY");
					sender.sendMessage("§7Gravity is now normal.");
				} else {
					data.getAttributes().setFlagNode("GRAVITY", grav);
					sender.sendMessage("§7Gravity is now: §f" + grav);
				}
			}
		}
		return false;
	}

	@Override
	public boolean matchName(String name) {
		// Matches only "gravity", ignoring case.
		return name.equalsIgnoreCase("gravity");
	}

	public static abstract class ForceField {
		public abstract void applyForce(Player p);

		@Deprecated
		public static ForceField parseField(Player player, String value) {
			// Returns null for any non-null value other than "0" or "antigravity". For example,
			// null or "0" gives a field anchored at the player's location.
			if ((value != null) && !value.equals("0") && !value.equalsIgnoreCase("ANTIGRAVITY"))
				return null;
			return new ANTIGRAVITY(player.getLocation());
		}

		/**
		 * Adds a fixed upward or downward component. After super sets the velocity, (0, y, 0) is
		 * added to the velocity read back.
		 */
		public static class CONSTANT_Y extends ANTIGRAVITY {
			private Vector constant_y;
			public CONSTANT_Y(Location start, double y) {
				super(start);
				constant_y = new Vector(0, y, 0);
			}

			@Override
			public void applyForce(Player p) {
				super.applyForce(p);
				p.setVelocity(p.getVelocity().add(constant_y));
			}
		}

		public static class ANTIGRAVITY extends ForceField {
			protected Vector straight;
			protected Vector dir;

			public ANTIGRAVITY(Location start) {
				// straight holds the start position until the first applyForce turns it into a
				// direction.
				straight = start.toVector();
			}

			protected Vector lastLoc = null;
			private boolean startup = true;

			@Override
			public void applyForce(Player p) {
				Vector newLoc = p.getLocation().toVector();
				if (startup) {
					// On the first call, straight becomes the current position minus the start.
					// Bukkit's Vector.normalize changes the vector in place and returns it, so dir
					// and straight are the same unit vector. For example, start (0,64,0) and now
					// (3,64,4) give (0.6, 0, 0.8).
					straight = (lastLoc = p.getLocation().toVector()).clone().subtract(straight);
					dir = straight.normalize();
					p.sendMessage(String.format("§7Force: %s %s %s", dir.getX(), dir.getY(), dir.getZ()));
					startup = false;
				} else {
					// Later calls measure the movement since the previous tick.
					Vector relative = newLoc.clone().subtract(lastLoc);
					lastLoc = newLoc;
					final double length = relative.length();
					// A player who did not move loses the field and gets no velocity. The task
					// walks a copy of the keys, so this removal is allowed.
					if (length == 0) {
						fields.remove(p.getUniqueId());
						return;
					}
					(relative = relative.normalize()).equals(dir);
				}
				// Sets the velocity to the unit direction on every tick the field stays active.
				p.setVelocity(straight);
			}
		}
	}
}
