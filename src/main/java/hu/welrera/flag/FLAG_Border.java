/*
 * Enforces zone borders on player movement and manages the Border flag's ENTER, LEAVE, GREETING
 * and FAREWELL nodes. On each move, the player's profile zones are compared with the player's
 * location. Leave and enter events are fired, with their cancelled state seeded from the LEAVE and
 * ENTER flags. Any cancellation snaps the player back to the last allowed location and pushes them
 * toward it. Otherwise the location is recorded, greetings and farewells are sent, the profile's
 * zone set is updated and one aggregate event per direction is fired. Commands write the same
 * nodes that addSaveData and loadData round-trip under a BORDER block.
 */
package hu.welrera.flag;

import hu.welrera.ZureZones;
import hu.welrera.event.PlayerEnteredZonesEvent;
import hu.welrera.event.PlayerEntersZoneEvent;
import hu.welrera.event.PlayerLeavesZoneEvent;
import hu.welrera.event.PlayerLeftZonesEvent;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Channel;
import hu.welrera.utils.Tag;
import hu.welrera.zone.ChunkTile;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;
import hu.welrera.zone.ZoneManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

/**
 * BORDER
 *
 * Enter, greet, bye and leave
 *
 */
public final class FLAG_Border extends ZoneFlag.Craft implements Listener{
    /**
     * The single shared instance; its construction registers it for events, so the move handler
     * becomes live as soon as THIS is first initialized.
     */
    public static final FLAG_Border THIS = new FLAG_Border();

    /**
     * Private, so THIS is the only instance and the listener is registered once.
     */
    private FLAG_Border(){
        Bukkit.getPluginManager().registerEvents(this, ZureZones.getInstance().getKernel());
    }

    /* FLAG */

    @Override
    public String getName(){
        return "Border";
    }

    // no init value
    @Deprecated
    @Override
    public boolean hasValue(ZoneAttributes z){
        // Border keeps several separate nodes rather than one value, so it reports none here.
        return false;
    }

    // enter flag
    @Deprecated
	public static boolean canPassBorderEnter(Player p, ZoneAttributes data){
		// A missing or non-Boolean ENTER node counts as allowed, so zones without the flag can
		// always be entered; the player argument is not consulted.
		Object o = data.getFlagNode("ENTER");
		if (o != null && o instanceof Boolean){
			return (Boolean)o;
		}
		return true;
	}
    // leave flag
	@Deprecated
	public static boolean canPassBorderLeave(Player p, ZoneAttributes data){
		// Same rule for LEAVE: no node or a non-Boolean node lets the player leave.
		Object o = data.getFlagNode("LEAVE");
		if (o != null && o instanceof Boolean){
			return (Boolean)o;
		}
		return true;
	}
	
    @Override
    public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args){
        boolean isEnter = false;
        boolean greeting;
        // isEnter is assigned inside the condition: "enter" sets it true, while "leave" and "exit"
        // leave it false and select the LEAVE node below; any other first word goes to the message
        // or help branch, so args must hold at least one element.
        if (!(isEnter = args[0].equalsIgnoreCase("enter")) && !args[0].equalsIgnoreCase("leave") && !args[0].equalsIgnoreCase("exit")){
            // greet or bye
            if ((greeting = args[0].matches("(?i)(greet(ings?)?|hi|hello)")) || args[0].matches("(?i)((good)?bye|farewell)")){
                // greeting is true for words like "hi" or "Greetings" and selects GREETING; words
                // like "goodbye" or "farewell" select FAREWELL.
                if (args.length > 1){
                    if (args[1].equalsIgnoreCase("remove")){
                        // Saving right after clearing persists the removal at once.
                        data.clearFlagNode((greeting ? "GREETING" : "FAREWELL"));
                        data.getZone().save();
                        sender.sendMessage("§2" + (greeting ? "Greeting" : "Farewell") + " message removed.");
                        return false;
                    }else if (args[1].equalsIgnoreCase("set")){
                        if (args.length > 2){
                            // all between args
                            String msg = args[2];
                            // Rejoins the words after "set" with single spaces, e.g. "greet set
                            // Welcome {player}" stores "Welcome {player}".
                            for (int i = 3; i < args.length; i++){
                                msg += ' ' + args[i];
                            }
                            data.setFlagNode((greeting ? "GREETING" : "FAREWELL"), msg);
                            data.getZone().save();
                            Channel.getFor(sender).send("§2Ł~{Flags.Border.Message.msg_set}");
                            return false;
                        }else{
                            Channel.getFor(sender).send("§7Ł~{Flags.Border.Message.type}");
                        }
                        return false;
                    }
                }
                // Reached when no subcommand or an unrecognized one follows the message keyword;
                // prints usage only.
                sender.sendMessage("§7Set: §fset §7<§fmessage§7>");
                Channel.getFor(sender).send("§7  Ł~{_Flags.vars}: {player}");
                sender.sendMessage("§7Remove: §fremove");
                return false;
            }else{
                // help
                sender.sendMessage("§3  Enter: §aallow");
                // These lines print fixed text, not the zone's current flag values.
                sender.sendMessage("§3  Leave: §aallow");
                sender.sendMessage("§3  Greeting: §7-");
                sender.sendMessage("§3  Farewell: §7-");
                sender.sendMessage("§3  Enter commands: §7-");
                sender.sendMessage("§3  Leave commands: §7-");
            }
        }else if (args.length == 1){
            // With only "enter" or "leave" given, lists the accepted forms; of these, only allow
            // and deny are acted on below.
            sender.sendMessage("§7Globally: §fallow§7/§fdeny");
            sender.sendMessage("§7Access: §5a:§f#§7/§5a:min§f#§7/§5a:max§f#§7/§5a:§f#§5..§f#");
            Channel.getFor(sender).send("§7Ł~{General.player}: §5p:§7<§fname§7>/§5p:~§fregex");
            return false;
        }else if (args[1].equalsIgnoreCase("allow")){
            // The stored Boolean is read by canPassBorderEnter/Leave on every move and written as
            // "allow" or "deny" by addSaveData.
            data.setFlagNode((isEnter ? "ENTER" : "LEAVE"), true);
            data.getZone().save();
            // "Leav" plus "ing" yields "Leaving".
            sender.sendMessage("§2" + (isEnter ? "Enter" : "Leav") + "ing the zone is now allowed for everyone.");
        }else if (args[1].equalsIgnoreCase("deny")){
            data.setFlagNode((isEnter ? "ENTER" : "LEAVE"), false);
            data.getZone().save();
            sender.sendMessage("§2" + (isEnter ? "Enter" : "Leav") + "ing the zone is now denied for everyone.");
        }else{
            sender.sendMessage("§7This function of " + (isEnter ? "enter" : "leave") + " flag is not working yet.");
        }
        return false;
    }

    @Override
    public boolean matchName(String name){
        // The whole name must match, ignoring case, e.g. "Borders" or "GOODBYE", but not
        // "borderline".
        return NAME.matcher(name).matches();
    }

    private static final Pattern NAME = Pattern.compile("(borders?|enter|leave|exit|greet(ings?)?|farewell|(good)?bye|hi|hello)", Pattern.CASE_INSENSITIVE);


    /* LISTENER */

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMoveListener(PlayerMoveEvent event){
        // With ignoreCancelled, moves already cancelled by another listener are not processed.
        onPlayerMove(event);
    }
    
    public static void onPlayerMove(PlayerMoveEvent event){
    	// A set miss skips exactly one move event and resets itself.
    	if (miss){
    		miss = false;
    		return;
    	}
        boolean cancelled = false;
        // The profile's zone set changes only in the accepted-move branch below, so after a denied
        // move the next move is judged from the same state.
        PlayerProfile profile = PlayerProfile.get(event.getPlayer());
        ArrayList<Zone> zonesLeft = new ArrayList<Zone>();
        // dominant becomes the highest priority among all zones the player is in, including those
        // they stay in.
        int dominant = Integer.MIN_VALUE;

		//LEAVING ZONES
		
        for (Zone z : profile.getZonesIn()){
            if (!z.getRegion().contains(event.getPlayer().getLocation())){
                // A zone counts as left as soon as its region no longer contains the player; the
                // leave event may still cancel the move.
                zonesLeft.add(z);
            }
            if (dominant == Integer.MIN_VALUE || z.getPriority() > dominant){
                dominant = z.getPriority();
            }
        }
        Iterator<Zone> ite = zonesLeft.iterator();
        Zone z = null;
        while (ite.hasNext()){
        	z = ite.next();
            PlayerLeavesZoneEvent leaveEvent = new PlayerLeavesZoneEvent(event.getPlayer(), z);
            // Only zones at the dominant priority consult LEAVE; e.g. inside priorities 5 and 2,
            // leaving the priority-2 zone starts its event uncancelled.
            if (z.getPriority() == dominant){
                leaveEvent.setCancelled(!canPassBorderLeave(event.getPlayer(), z.getAttributes()));
            }
            // The cancelled state is set before call(), so handlers see the flag's verdict;
            // isCancelled is read after they run.
            leaveEvent.call();
            if (leaveEvent.isCancelled()){
                // One cancellation among several zones blocks the whole move.
                cancelled = true;
            }
        }

        //ENTERING ZONES

        ArrayList<Zone> zonesEntered = new ArrayList<Zone>();
        // Only zones listed on the chunk tile at the player's location are candidates for
        // entering.
        ChunkTile tile = ZoneManager.getInstance().getTileAt(event.getPlayer().getLocation(), true);
        Iterator<Zone> iterator = tile.getZones().iterator();
        while(iterator.hasNext()){
        	Zone z1 = iterator.next();
            // Zones the profile already holds are skipped, so an enter event fires only on the
            // move that crosses in.
            if (!profile.isInZone(z1) && z1.getRegion().contains(event.getPlayer().getLocation())){
                PlayerEntersZoneEvent enterEvent = new PlayerEntersZoneEvent(event.getPlayer(), z1);
                // Unlike leaving, ENTER is consulted for every candidate zone regardless of
                // priority.
                enterEvent.setCancelled(!canPassBorderEnter(event.getPlayer(), z1.getAttributes()));
                enterEvent.call();
                if (!enterEvent.isCancelled()){
                    zonesEntered.add(z1);
                }else{
                   cancelled = true;
                }
            }
        }
        
		//CANCELING IF NEEDED
        if (cancelled){
            // way is current minus last allowed location, then scaled by -1/length into a unit
            // vector pointing back; a difference of (3,0,4) with length 5 gives (-0.6,0,-0.8).
            Vector way = event.getPlayer().getLocation().toVector().subtract(profile.getLastAllowedLocation().toVector());
            way.multiply(-1.0 / way.length());
            // The vertical part is cut to a tenth; when flying, x and z shrink by 0.2 and y grows
            // by 5, turning (-0.6,0,-0.8) into (-0.12,0,-0.16).
            way.setY(way.getY() * 0.1);
            if (event.getPlayer().isFlying()){
                way.multiply(new Vector(0.2, 5, 0.2));
            }
            // back to allowed loc, stop
            Location current = event.getPlayer().getLocation();
            // Only x, y and z are copied, so the world, yaw and pitch of the current location are
            // kept.
            Location last = profile.getLastAllowedLocation();
            current.setX(last.getX());
            current.setY(last.getY());
            current.setZ(last.getZ());
            event.setTo(current);
            // The push back toward the last allowed location is also applied as velocity.
            event.getPlayer().setVelocity(way);
        }else{
            // Recorded before any messages, this position becomes the snap-back target for later
            // denied moves.
            profile.setLastAllowedLocation(event.getPlayer().getLocation());

            boolean debug = ZureZones.getInstance().getLogger().isDebugListener(event.getPlayer());
            if (zonesEntered.size() > 0){
            	// Each name is prefixed with ", " and substring(2) drops the first one, so zones A
            	// and B log as "A, B".
            	String line = "";
                for (Zone z1 : zonesEntered){
                	line += ", " + z1.getName();
                	// Entered zones are greeted and added to the profile before left zones get
                	// farewells and are removed.
                	greet(event.getPlayer(), z1);
                	profile.entersZone(z1);
                }
                if (debug){profile.getChannel().send("§8[§bZure§8] §7" + (zonesEntered.size() == 1 ? "Ł~{Debug.enterzone}: " : "Ł~{Debug.enterzones}: ") + line.substring(2));}
                // Fired once per move with all entered zones, after the profile has been updated.
                new PlayerEnteredZonesEvent(profile, zonesEntered.toArray(new Zone[zonesEntered.size()])).call();
            }
            if (zonesLeft.size() > 0){
            	String line = "";
                for (Zone z1 : zonesLeft){
                	line += ", " + z1.getName();
                	bye(event.getPlayer(), z1);
                	profile.leavesZone(z1);
                }
                if (debug){profile.getChannel().send("§8[§bZure§8] §7" + (zonesLeft.size() == 1 ? "Ł~{Debug.leavezone}: " : "Ł~{Debug.leavezones}: ") + line.substring(2));}
                new PlayerLeftZonesEvent(profile, zonesLeft.toArray(new Zone[zonesLeft.size()])).call();
            }
        }
    }

    /**
     * Static state shared by every player's move, read and reset by onPlayerMove.
     */
    private static boolean miss = false;

    private static void bye(Player player, Zone z){
        Object o = z.getAttributes().getFlagNode("FAREWELL");
        if (o instanceof String){
            // "&" followed by a digit, a-f, k-o or r becomes "§", so "&aBye" is sent as "§aBye";
            // uppercase codes stay as written, and a missing or non-String node sends nothing.
            player.sendMessage(((String)o).replaceAll("&([\\da-fk-or])", "§$1"));
        }
    }

    private static void greet(Player player, Zone z){
        Object o = z.getAttributes().getFlagNode("GREETING");
        if (o instanceof String){
            player.sendMessage(((String)o).replaceAll("&([\\da-fk-or])", "§$1"));
        }
    }
    
    /* SAVE & LOAD */

    protected static HashMap<UUID, Zone> currentLocs = new HashMap<UUID, Zone>();
    
    @Override
    public void addSaveData(Tag.Data data, ZoneAttributes zone){
        // ENTER and LEAVE are written as "allow" or "deny", GREETING and FAREWELL as their text.
        // The BORDER block is added only if one of them is set.
        Tag.Data border = new Tag.Data("BORDER", "");
        Object o;
        for (String key : new String[] {"GREETING", "FAREWELL"}){
            if ((o = zone.getFlagNode(key)) instanceof String){
                border.putChild(key, (String)o);
            }
        }
        // ENTER and LEAVE are written only when they hold a Boolean.
        if ((o = zone.getFlagNode("ENTER")) != null && o instanceof Boolean){
            border.putChild("ENTER", (Boolean)o ? "allow" : "deny");
        }
        if ((o = zone.getFlagNode("LEAVE")) != null && o instanceof Boolean){
            border.putChild("LEAVE", (Boolean)o ? "allow" : "deny");
        }
        if (border.hasChild()){
            data.putChild(border);
        }
    }

    @Override
    public void loadData(ZoneAttributes zone, Tag data){
        // Without a BORDER block, the zone's nodes are left untouched.
        Tag border = data.getChild("BORDER");
        if (border == null){
            return;
        }
        Tag tag = border.getChild("ENTER");
        if (tag != null){
            // Only the exact lowercase words are read; "Allow" or any other text leaves ENTER as
            // it was.
            if ("allow".equals(tag.getValue())){
                zone.getAttributes().setFlagNode("ENTER", true);
            }else if ("deny".equals(tag.getValue())){
                zone.getAttributes().setFlagNode("ENTER", false);
            }
        }
        tag = border.getChild("LEAVE");
        if (tag != null){
            if ("allow".equals(tag.getValue())){
                zone.getAttributes().setFlagNode("LEAVE", true);
            }else if ("deny".equals(tag.getValue())){
                zone.getAttributes().setFlagNode("LEAVE", false);
            }
        }
        for (String key : new String[] {"GREETING", "FAREWELL"}){
            if ((tag = border.getChild(key)) != null){
                // Messages are stored as raw text; colour codes are converted only when greet or
                // bye sends them.
                zone.getAttributes().setFlagNode(key, tag.getValue());
            }
        }
    }
}
