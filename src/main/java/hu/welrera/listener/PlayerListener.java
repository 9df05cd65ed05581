/*
 * Routes player events into the zone plugin: a running PlayerAction gets first claim on clicks,
 * the zure spade builds and resets the player's cuboid selection, and chat, spawn-free entity
 * clicks and damage checks are handed to the flag classes. Selections and actions live in the
 * shared PlayerManager, keyed by the PlayerID that PlayerID.get returns for the player. Quitting
 * drops the player's selection, action and profile in one call.
 */
package hu.welrera.listener;

import hu.welrera.ZureZones;
import hu.welrera.cmd.CMD_Help;
import hu.welrera.cmd.CMD_Select;
import hu.welrera.flag.FLAG_Chat;
import hu.welrera.flag.FLAG_Damage;
import hu.welrera.flag.ZoneFlags;
import hu.welrera.player.PlayerAction;
import hu.welrera.player.PlayerID;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Channel;
import hu.welrera.zone.ZoneRegion;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

	
	@EventHandler(ignoreCancelled = true)
	public void onEntityHitEntity(final EntityDamageByEntityEvent event) {
		
		// Only hits by a player holding an iron spade that CMD_Select recognises as the zure spade
		// are changed; their damage becomes 1.5 when isCritical holds and 1.0 otherwise, whatever
		// the hit would have dealt.
		if (event.getDamager() instanceof Player) {
			Player p = ((Player) event.getDamager());
			if (p.getItemInHand()!=null) {
				if (p.getItemInHand().getType()==Material.IRON_SPADE) {
					if (CMD_Select.isZureSpade(p.getItemInHand()))
					
						event.setDamage((isCritical(p))?1.5:1.0);
				}
			}
		}
	}
	
	// A hit counts as critical while the player is falling.
	public boolean isCritical(Player p) {
		if ((p.getVelocity().getY()+0.0784000015258789D)<=0.0D)
			return true;
		return false;
	}
	/**
	 * Resetting durability to 0 and cancelling the wear keeps the zure spade at full durability.
	 * Other items wear as usual.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onPlayerItemDmg(PlayerItemDamageEvent event) {
		// The type check comes before isZureSpade, so other items never reach it.
		if (event.getItem().getType()==Material.IRON_SPADE) {
			if (CMD_Select.isZureSpade(event.getItem())) {
				event.getItem().setDurability((short) 0);
				event.setCancelled(true);
			}
		}
	}
	
	
	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		PlayerID id = PlayerID.get(event.getPlayer());
		PlayerAction a = ZureZones.getInstance().getPlayerManager().getAction(id);
		// A running action that implements InteractListener takes the event and all spade handling
		// is skipped; the event is then left uncancelled for the action to decide.
		if (a!=null && a instanceof PlayerAction.InteractListener) {
			((PlayerAction.InteractListener) a).onInteract(event);
			return;
		}
		// Spade clicks: left on air clears the selection, left on a block restarts it at that
		// block, right on a block starts or grows it.
		if (CMD_Select.isZureSpade(event.getItem())) {
			
			if (event.getAction()==Action.LEFT_CLICK_AIR) {
				ZureZones.getInstance().getPlayerManager().clearSelection(id);
				event.getPlayer().sendMessage("§7Selection cleared.");
			}
			else 
			if (event.getAction()==Action.LEFT_CLICK_BLOCK) {
				
				
				ZoneRegion sel = ZureZones.getInstance().getPlayerManager().getSelection(id);
				// An existing cuboid is reset to the clicked block in place; any other region
				// type, or no selection, is replaced by a new one-block cuboid in the player's
				// current world.
				if (sel!=null && sel.getClass().equals(ZoneRegion.Cuboid.class)) {
					((ZoneRegion.Cuboid) sel).setToBlock(event.getClickedBlock());
					
				} else
					ZureZones.getInstance().getPlayerManager().setSelection(id, 
							new ZoneRegion.Cuboid(event.getPlayer().getWorld().getName(), event.getClickedBlock().getLocation().toVector()));
				
				String msg = "§7Ł~{Tools.Spade.bsel}";
				Channel channel = Channel.getFor(event.getPlayer());
				channel.send(msg, event.getClickedBlock().getX(), event.getClickedBlock().getY(),event.getClickedBlock().getZ());
			}
			
			else
			if (event.getAction()==Action.RIGHT_CLICK_BLOCK) {
				
				ZoneRegion sel = ZureZones.getInstance().getPlayerManager().getSelection(id);
				Channel channel = Channel.getFor(event.getPlayer());
				if (sel==null) {
					sel = new ZoneRegion.Cuboid(event.getPlayer().getWorld(), 
							event.getClickedBlock().getLocation().toVector());
					ZureZones.getInstance().getPlayerManager().setSelection(id, sel);
					
					channel.send("§7Ł~{Tools.Spade.bsel}", event.getClickedBlock().getX(), 
							event.getClickedBlock().getY(), event.getClickedBlock().getZ());
					
				} else {
					// A block already inside the region is only reported. A block outside grows a
					// cuboid to include it, unless it lies in another world than the selection;
					// non-cuboid selections are not grown.
					if (!sel.contains(event.getClickedBlock())) {
						if (sel instanceof ZoneRegion.Cuboid) {
							try {
								((ZoneRegion.Cuboid) sel).expandToInclude(event.getClickedBlock());
								channel.send("§7Ł~{Tools.Spade.ext}", event.getClickedBlock().getX(), 
										event.getClickedBlock().getY(), event.getClickedBlock().getZ());
							} catch (ZoneRegion.Cuboid.UnmatchingWorldsException e) {
								channel.send("§7Ł~{Tools.Spade.badworld}");
							}
						} else 
							channel.send("§7Ł~{Tools.Spade.noncub}");
					} else
						channel.send("§7Ł~{Tools.Spade.a_inc}",
								event.getClickedBlock().getX(), 
								event.getClickedBlock().getY(), 
								event.getClickedBlock().getZ());
				}
				
			}
			// Reached for every spade click, including actions not handled above, so the click's
			// own world interaction is always denied.
			event.setCancelled(true);
		}
	}
	
	
	@EventHandler
	public void onPVX(PlayerInteractEntityEvent event) {
		FLAG_Damage damage = ZoneFlags.DAMAGE;
		// When FLAG_Damage refuses the hit, the message names a player by display name or any
		// other entity by its lowercased type plus s, e.g. type ZOMBIE gives zombies.
		if (!FLAG_Damage.canHit(event.getPlayer(), event.getRightClicked()))
		{
			event.setCancelled(true);
			event.getPlayer().sendMessage(
					"§7You cannot attack "+((event.getRightClicked() instanceof Player)?((Player) event.getRightClicked()).getDisplayName():
						event.getRightClicked().getType().name().toLowerCase()+"s")
					);
		}
	}
	
	
	protected void onPVP(PlayerInteractEntityEvent event) {
		
		
	}
	protected void onPVE(PlayerInteractEntityEvent event) {
		
	}
	
	
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		FLAG_Chat chat = ZoneFlags.CHAT;
		FLAG_Chat.onChat(event);
	}
	
	@EventHandler
	public void onInventory(InventoryClickEvent event) {
		// Clicks in any view whose top inventory is the help inventory are cancelled, so that menu
		// can't be changed.
		if (event.getView().getTopInventory().equals(CMD_Help.getElementsInv()))
			event.setCancelled(true);
	}
	
	
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {

		// Only the call's effect matters; the returned profile is discarded.
		PlayerProfile.get(event.getPlayer());
		
	}
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent event) {
		ZureZones.getInstance().getPlayerManager().clearData(PlayerID.get(event.getPlayer()));
	}
}
