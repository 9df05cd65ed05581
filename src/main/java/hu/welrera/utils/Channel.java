package hu.welrera.utils;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerID;
import hu.welrera.player.PlayerProfile;

import java.util.ArrayList;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Channel {
	public Channel(){}
	public Channel(CommandSender...targets){
		for(CommandSender target : targets){
			this.targets.add(target);
		}
	}
	/**
	 * Returns with a localized channel of the given player name if the sender is such. 
	 * Creates a channel from the given CommandSender.
	 * 
	 * @param sender Instance of sender
	 * @return A Localized Channel for a player, or a simple channel for a non-player CommandSender like a console.
	 */
	public static Channel getFor(CommandSender sender){
		// Anything that is an OfflinePlayer gets the channel cached in its profile. Every other
		// sender gets a new LocalizedChannel on each call.
		if(sender instanceof OfflinePlayer){
			PlayerID id = PlayerID.get(sender);
			PlayerProfile profile = PlayerProfile.get(id);
			return profile.getChannel();
		} else return new LocalizedChannel(sender);
	}
	
	
	
	protected boolean deaf = false;
	public boolean canReceiveMessages(){ return !deaf; }
	public void allowReceiveMessages(){ deaf = false; }
	public void denyReceiveMessages(){ deaf = true; }
	
	protected ArrayList<CommandSender> targets = new ArrayList<CommandSender>();
	/**
	 * Returns a new array, so changing it does not change the target list.
	 */
	public CommandSender[] getTargets(){ return targets.toArray(new CommandSender[targets.size()]); } 
	/**
	 * Adds a target to listen to messages come thru this channel.
	 * 
	 * @param sender The instance of the add-able seder. Multiple instance of single sender is not allowed!
	 * @return true if added since it is not on the target list before, false if not since it was already.
	 */
	public boolean addTarget(CommandSender sender){
		// addTarget keeps the list free of duplicates. The varargs constructor adds without this
		// check.
		if(!targets.contains(sender)){
			targets.add(sender);
			return true;
		} else return false;
	}
	/**
	 * Removes a sender from targets of messages come thru this channel.
	 * 
	 * @param sender The instance of the remove-able sender.
	 * @return True if removed. False if not since it was not there before.
	 */
	public boolean removeTarget(CommandSender sender){
		if(targets.contains(sender)){ 
			targets.remove(sender);
			return true;
		} else return false;
	}

	public void send(String text, Object...objects){ send(StringUtil.format(text, objects)); }
	public void send(String msg){ sendRaw(msg); }
	
	public void sendRaw(String msg) {
		// Being deaf silences send, sendRaw and sendThru. debug is gated only by isDebugListener.
		if(deaf) return;
		
		for(CommandSender sender : targets){
			sender.sendMessage(msg);
		}
	}
	public void sendThru(CommandSender sender, String msg) {
		if(sender == null || deaf) return;
		sender.sendMessage(msg);
	}
	
	
	public void debug(String msg){ debug(msg, true); }
	public void debug(String msg, boolean prefix) {
		if(!isDebugListener()) return;
		
		for(CommandSender sender : targets){
			// The prefix uses § colour codes.
			sender.sendMessage(new StringBuilder(prefix ? "§8[§3Debug§8] §7" : "").append(msg).toString());
		}
		
	}
	
	public boolean isDebugListener() {
		return ZureZones.getInstance().getLogger().isDebugListener(this);
	}
	
	/**
	 * Turns null into Empty, so callers can send without checking for null.
	 */
	public static Channel validate(Channel rc) {
		return rc != null ? rc : Empty;
	}
	
	/**
	 * The target list is null here. The overridden send, debug and getTargets methods never read
	 * it.
	 */
	public static final Channel Empty = new Channel(){
		{ targets = null; }
		@Deprecated @Override
		public void allowReceiveMessages() { }
		@Override
		public boolean canReceiveMessages() {
			return false;
		}
		@Override
		public CommandSender[] getTargets() {
			return new CommandSender[0];
		}
		@Deprecated @Override
		public void send(String msg) { }
		
		@Deprecated @Override //No sides - No debugs.
		public void debug(String msg) {	}
		@Deprecated @Override //No sides - No debugs.
		public void debug(String msg, boolean prefix) { }
		@Override
		public boolean isDebugListener() { return false; }
	};
}
