/*
 * Decides whether blocks may be broken or placed inside a zone, using the zone's BUILD node. Break
 * and place events are resolved to the zone at the block's location. process reads the node
 * through getBuildTag, which turns a stored string into a Boolean or clears it. A Boolean cancels
 * or uncancels the event. A Tag value is handed to the shared tag processor, which calls back
 * evalProperty and doTagAction on this class. Commands set or clear the node. Saving writes it as
 * text, loading stores that text back, and it is converted on the next read.
 */
package hu.welrera.flag;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Tag;
import hu.welrera.zone.AttributeContainer;
import hu.welrera.zone.Zone;
import hu.welrera.zone.ZoneAttributes;
import hu.welrera.zone.ZoneManager;

import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * BUILD
 *
 * Can build, destroy or modify blocks in the zone or not.
 *
 */
public final class FLAG_Build extends ZoneFlag.Craft implements Listener, ZoneFlag.EventTagExecutor{
    /**
     * The single shared instance; building it registers the block listeners.
     */
    public static final FLAG_Build THIS = new FLAG_Build();

    private FLAG_Build(){
        Bukkit.getPluginManager().registerEvents(this, ZureZones.getInstance().getKernel());
    }

    /* LISTENERS */

    public void onBlockEvent(BlockEvent event){
        // The zone comes from the block's location, not the player's; with no zone there, the
        // event is left untouched.
        Zone z = ZoneManager.getInstance().getZoneAt(event.getBlock().getLocation());
        if (z != null){
            process(z.getAttributes(), event);
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event){
        onBlockEvent(event);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event){
        onBlockEvent(event);
    }

    @Override
    public String getName(){
        return "Build";
    }

    @Override
    public boolean hasValue(ZoneAttributes z){
        // Reports whether the raw node is present, even an unparsable string that getBuildTag
        // would later clear.
        return z.hasFlagNode("BUILD");
    }

    /* PROCESS */

    // main method
    protected void process(ZoneAttributes zoneData, BlockEvent event){
        // Reading may rewrite or clear the stored node, so the log shows the converted value.
        Object val = getBuildTag(zoneData);
        ZureZones.getInstance().getLogger().debug("BUILD -> tag = " + val + " <- " + zoneData.toString());
        if (val == null){
            return;
        }
        // A Tag value goes to the shared tag processor with this class as executor, which calls
        // back evalProperty and doTagAction.
        if (val instanceof Tag){
            // has tag
            super.processTag(this, zoneData, (Tag)val, event);
        }
        // no tag
        if (val instanceof Boolean){
            // Break and place events are Cancellable; true clears any earlier cancellation and
            // false cancels.
            if (event instanceof Cancellable){
                ((Cancellable)event).setCancelled(!((Boolean)val).booleanValue());
            }
        }
    }


    /* static calls */


    @Deprecated
    public static boolean canBuild(Player player, Location loc){
        // The zone comes from the player's profile rather than from loc.
        Zone z = PlayerProfile.get(player).getCurrentZone();
        return z != null ? canBuild(player, z) : true;
    }

    @Deprecated
    public static boolean canBuild(Player player, AttributeContainer zoneData){
        // inherit data
        ZoneAttributes data = zoneData.getAttributes();
        Boolean val = null;
        AttributeContainer parent;

        // Asks this zone first, then walks up through parents until one yields a non-null value;
        // reaching a zone with no parent returns true.
        val = buildValue(player, data);
        while (val == null){
            parent = data.getAttributes().getParent();
            if (parent == null){
                return true;
            }
            data = parent.getAttributes();
            val = buildValue(player, data);
        }
        return val;
    }

    @Deprecated
    protected static Boolean buildValue(Player player, ZoneAttributes zoneData){
        return null;
    }

    /* commands */

    @Override
    public boolean modifyZoneFlag(ZoneAttributes zoneData, CommandSender sender, String[] args){
        if (args.length == 1){
            sender.sendMessage("§7== BUILD FLAG ====");
            String state = "";
            // This read may also convert or clear the node.
            Object o = getBuildTag(zoneData);
            if (o != null){
                if (o instanceof Boolean){
                    state = ((Boolean)o).booleanValue() ? ("§aallow") : ("§cdeny");
                }else{
                    // A non-Boolean value such as a Tag is shown as "?".
                    state = "?";
                }
            }else{
                state = "§edefault";
            }
            sender.sendMessage("§7Current state: " + state);
            sender.sendMessage("§7  ..build §aallow §7- everybody");
            sender.sendMessage("§7  ..build §cdeny §7- members");
            sender.sendMessage("§7  ..build §7clear §7- nobody");
        }else if (args[1].equalsIgnoreCase("allow") || args[1].equalsIgnoreCase("deny")){
            if (args[1].equalsIgnoreCase("allow")){
                zoneData.setFlagNode("BUILD", true);
                sender.sendMessage("§2Now allowed to build.");
                sender.sendMessage("§7Everyone can build.");
            }else{
                zoneData.setFlagNode("BUILD", false);
                sender.sendMessage("§2Now denied to build.");
                sender.sendMessage("§7Noone can build.");
            }
        }else if (args[1].equalsIgnoreCase("clear")){
            // A cleared node reads as null, so process returns without touching the event.
            zoneData.clearFlagNode("BUILD");
            sender.sendMessage("§2Build flag data cleared.");
            sender.sendMessage("§7Members can build.");
        }else if (args[1].equalsIgnoreCase("set")){
            sender.sendMessage("§7Under development. Syntax:");
            sender.sendMessage("§7      /.. build set ");
        }else if (args[1].equalsIgnoreCase("editor")){
            sender.sendMessage("§7The flag tag editor is under development.");
        }
        return false;
    }

    @Override
    public boolean matchName(String string){
        // The whole name must match, ignoring case: "Break" matches, "builder" does not.
        return NAME.matcher(string).matches();
    }


    // name regex
    private static final Pattern NAME = Pattern.compile("(build|construct|break|destroy|place)", Pattern.CASE_INSENSITIVE);


    private Object initializeValue(String val){
        String low = val.toLowerCase();
        // Input is lowercased first: "Denied" gives false, "ENABLED" or "allow()" give true, and
        // "maybe" gives null.
        if (low.matches("(false|den(y|ied)|disallow(ed)?|off|disabled?)")){
            return false;
        }else if (low.matches("(true|allow(ed)?|on|((en)?able)d?)(\\(\\))?")){
            return true;
        }
        return null;
    }

    // string values are converted to booleans, unknown ones are cleared
    private Object getBuildTag(ZoneAttributes data){
        // String values arrive from loadData.
        Object val = data.getFlagNode("BUILD");
        if (val != null && val instanceof String){
            val = initializeValue((String)val);
            if (val == null){
                // Unrecognized text is removed, so later reads see null, shown as "default,"
                // instead of parsing it again.
                data.clearFlagNode("BUILD");
                return null;
            }
            // The Boolean is written back, so later reads skip parsing.
            data.setFlagNode("BUILD", val);
        }
        return val;
    }

    /* FILE */

    @Override
    public void addSaveData(Tag.Data data, ZoneAttributes zone){
        // The value is written as text; getBuildTag turns a loaded "true" or "false" back into a
        // Boolean.
        if (zone.getFlagNode("BUILD") == null){
            return;
        }
        // String.valueOf(true) yields "true", which initializeValue maps back to true after
        // loading.
        Tag.Data build = new Tag.Data("BUILD", String.valueOf(zone.getFlagNode("BUILD")));
        data.putChild(build);
    }

    @Override
    public void loadData(ZoneAttributes zone, Tag data){
        Tag build = data.getChild("BUILD");
        if (build == null){
            return;
        }
        // Kept as a string here; getBuildTag converts it on first use.
        zone.setFlagNode("BUILD", build.getValue());
    }

    /* SPECIAL */

    @Override
    public Boolean evalProperty(String prop, String val, boolean invert, ZoneAttributes zoneData, Event event){
        // events
        if (!(event instanceof BlockEvent)){
            // null, not false, signals that this property is not handled for the event.
            return null;
        }
        if (prop.equalsIgnoreCase("type")){
            Material m = ((BlockEvent)event).getBlock().getType();
            // Names are compared first, ignoring case, so "stone" matches STONE.
            if (m.name().equalsIgnoreCase(val)){
                return true;
            }
            try{
                // Form "id#n": for "35#14", the block id must be 35 and the block state's data
                // value must be 14.
                if (val.contains("#")){
                    if (m.getId() == Integer.parseInt(val.substring(0, val.indexOf("#")).trim())){
                        if (((BlockEvent)event).getBlock().getState().getData().getData() == Integer.parseInt(val.substring(val.indexOf("#") + 1).trim())){
                            return true;
                        }
                    }
                    return false;
                }else{
                    // A plain number compares the numeric id; text that is neither a matching name
                    // nor a number throws and yields false.
                    if (m.getId() == Integer.parseInt(val)){
                        return true;
                    }
                    return false;
                }
            }catch (NumberFormatException nfe){
                // Malformed numbers, e.g. "35#x", count as no match.
                return false;
            }
        }
        return null;
    }

    @Override
    public Boolean evalStatement(String statement, ZoneAttributes zoneData, Event event){
        // No statements are supported; every call returns null.
        return null;
    }

    @Override
    public Boolean doTagAction(String action, Tag tag, ZoneAttributes zoneData, Event event){
        if (action != null){
            // substring(6) drops "setid ", so "setid 35" leaves "35".
            if (action.startsWith("setid ")){
                String name = action.substring(6).trim();
                Material material;
                try{
                    // A numeric argument sets the block by id; otherwise it is looked up as a
                    // material name, and an unknown name leaves the block unchanged.
                    int id = Integer.parseInt(name);
                    ((BlockEvent)event).getBlock().setTypeId(id);
                }catch (NumberFormatException nfe){
                    material = Material.getMaterial(name);
                    if (material != null){
                        ((BlockEvent)event).getBlock().setType(material);
                    }
                }
            }
        }else{
            // With no action, child tags are processed in order; the first that returns true stops
            // the rest and passes true up.
            for (Tag subtag : tag){
                if (super.processTag(this, zoneData, subtag, event)){
                    // abort
                    return true;
                }
            }
        }
        // null when an action ran or no child tag aborted.
        return null;
    }

}
