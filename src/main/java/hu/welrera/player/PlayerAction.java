/*
 * Multi-step player tasks driven by later clicks: start registers the action in PlayerManager,
 * interrupting any earlier one, and the listener hands interactions to actions that implement
 * InteractListener. interrupt and complete remove the action from the manager only while it is
 * still the player's current one, then report the outcome to the onInterrupt and onComplete hooks.
 * SELECT_ZONE builds the shared selection from clicks; CHECK_ZONE reports the zone at each clicked
 * block and stays until replaced or interrupted.
 */
package hu.welrera.player;

import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneManager;
import hu.welrera.zone.ZoneRegion;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;

public abstract class PlayerAction {

	public PlayerAction(PlayerManager manager, PlayerID player) {
		this.manager = manager;
		this.player = player;
	}
	protected PlayerManager manager;
	protected PlayerID player;
	
	protected boolean running = false;
	/**
	 * The manager entry is set before running and onStart, so the previous action's interruption
	 * message comes first.
	 */
	public final void start() {
		this.manager.setAction(player, this);
		running = true;
		onStart();
	}
	protected void onStart() {}
	
	public boolean isRunning() {
		return this.running;
	}
	
	public final boolean interrupt() {
		if (!running) {
			onInterrupt(false);
			return false;
		}
		// If another action has replaced this one, the manager is left alone and only this action
		// stops.
		PlayerAction a = this.manager.getAction(player);
		if (a.equals(this)) {
			boolean success = this.manager.interruptAction(this.player);
			onInterrupt(success);
			return success;
		} else {
			running = false;
			onInterrupt(false);
			return false;
		}
		
	}
	
	protected void onInterrupt(boolean success) {}
	
	public final boolean complete() {
		if (!running) return false;
		
		PlayerAction a = this.manager.getAction(player);
		boolean found = false;
		// found is false when this action was already replaced, yet completion still counts and
		// returns true.
		if (a.equals(this)) {
			found = this.manager.removeAction(this.player);
		}
		running = false;
		
		onComplete(found);
		return true;
	}
	
	protected void onComplete(boolean found) {}
	
	
	public abstract String getInterruptMessage();
	
	public interface InteractListener {
		void onInteract( PlayerInteractEvent event );
	}
	
	public static final class SELECT_ZONE extends PlayerAction implements InteractListener {
		
		private byte mode;
		private boolean continuous;
		
		public ZoneRegion getPlayerSelection() {
			return manager.getSelection(this.player);
		}
		
		public byte getMode() {
			return mode;
		}
		public void setMode(byte mode) {
			this.mode = mode;
		}
		public boolean isContinuous() {
			return continuous;
		}
		public void setContinuous(boolean cont) {
			this.continuous = cont;
		}
		
		public SELECT_ZONE(PlayerManager manager, PlayerID player, byte selectMode, boolean cont) {
			super(manager, player);
			this.mode = selectMode;
			this.continuous = cont;
		}

		@Override
		public String getInterruptMessage() {
			return "Zone selecting interrupted.";
		}
		
		@Override
		public void onInteract(PlayerInteractEvent event) {
			
			
			// Only block clicks count. The first creates a one-block cuboid; later clicks outside
			// it expand it, clicks inside are only reported. Without continuous mode the action
			// completes after the first block click.
			if (event.hasBlock()) {
				Vector v = event.getClickedBlock().getLocation().toVector();
				ZoneRegion sel = this.manager.getSelection(player);
				if (sel!=null) {
					if (!sel.contains(v)) {
						if (sel instanceof ZoneRegion.Cuboid) {
							((ZoneRegion.Cuboid) sel).expandToInclude(v);
							event.getPlayer().sendMessage("§3Expanded to include: "+v.getBlockX()+", "+v.getBlockY()+", "+v.getBlockZ());
						}
					} else
						event.getPlayer().sendMessage("§7Already contained.");
				} else{
					this.manager.setSelection(this.player, 
						new ZoneRegion.Cuboid(event.getClickedBlock().getWorld(), event.getClickedBlock().getLocation().toVector()));
					
					event.getPlayer().sendMessage((this.continuous)?"§3Selection started.":"§3One block selected.");
				}
				if (!continuous)
					complete();
			}
		}
		
		
	}
	
	public static final class CHECK_ZONE extends PlayerAction implements InteractListener {
		public CHECK_ZONE(PlayerManager manager, PlayerID player) {
			super(manager, player);
		}

		@Override
		public String getInterruptMessage() {
			return "Zone checking interrupted.";
		}

		@Override
		public void onInteract(PlayerInteractEvent event) {
			if (event.getClickedBlock() != null) {
				
				Zone z = ZoneManager.getInstance().getZoneAt(event.getClickedBlock().getLocation());
				event.getPlayer().sendMessage("§3This "
						+ event.getClickedBlock().getType().name().toLowerCase()+" is "+
						((z!=null)?("in the §f"+z.getName()+"§3 zone."):
							("not contained by any zone."))
						);
			}
		}
		
	}
}
