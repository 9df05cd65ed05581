/* Stand-in for the Bukkit API, not the real one: a chunk unloads (the stand-in never unloads one). */
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;

public class ChunkUnloadEvent extends Event {
	private final Chunk chunk;

	public ChunkUnloadEvent(Chunk chunk) { this.chunk = chunk; }

	public Chunk getChunk() { return chunk; }
}
