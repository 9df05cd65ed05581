/* Stand-in for the Minecraft server, not the real one: a mob or dropped item standing in a world. */
package standin;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Wolf;
import org.bukkit.util.Vector;

public class Mob implements LivingEntity {
	private static int lastId = 0;

	public final int id = ++lastId;
	private final EntityType type;
	private final UUID uuid = UUID.randomUUID();
	protected Location location;
	private Vector velocity = new Vector();

	public Mob(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	/** Wolves are of their own class, so a plug-in can ask whether one is tamed or angry; none is, until a console line to make one exists. */
	public static Mob of(EntityType type, Location location) {
		if (type != EntityType.WOLF)
			return new Mob(type, location);
		return new Wolfish(location);
	}

	private static final class Wolfish extends Mob implements Wolf {
		Wolfish(Location location) { super(EntityType.WOLF, location); }

		public boolean isTamed() { return false; }
		public boolean isAngry() { return false; }
	}

	public Location getLocation() { return location.clone(); }
	public World getWorld() { return location.getWorld(); }
	public EntityType getType() { return type; }
	public UUID getUniqueId() { return uuid; }
	public Vector getVelocity() { return velocity.clone(); }
	public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
	public void remove() { Bukkit.getServer().entities.remove(this); }

	@Override
	public String toString() { return type + "#" + id; }
}
