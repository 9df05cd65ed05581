/* Stand-in for the Bukkit API, not the real one: repeating tasks that the stand-in server runs on each tick. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static final class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastId = 0;
	private long tick = 0;

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(task, tick + Math.max(delay, 1), Math.max(period, 1)));
		return lastId;
	}

	public void cancelTask(int id) { tasks.remove(id); }

	/** Runs one tick: every task that is due, unless an earlier one cancelled it. */
	public void tick() {
		tick++;
		for (Map.Entry<Integer, Task> e : new ArrayList<>(tasks.entrySet()))
			if (tasks.containsKey(e.getKey()) && e.getValue().next <= tick) {
				e.getValue().next += e.getValue().period;
				e.getValue().runnable.run();
			}
	}
}
