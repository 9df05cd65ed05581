/*
 * Bundles one command invocation (sender, command, label and arguments) with the channel that
 * handlers reply through. Player senders use their PlayerProfile's channel, other senders use
 * Channel.getFor, and both inform overloads send through that channel.
 */
package hu.welrera.cmd;

import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Channel;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandArgs
{
	public CommandArgs( CommandSender sender, Command cmd, String label, String[] args )
	{
		this.sender = sender;
		this.cmd = cmd;
		this.label = label;
		this.args = args;
		this.profile = sender instanceof Player ? PlayerProfile.get((Player)sender) : null;
		
		if(profile != null)
			channel = profile.getChannel();
		else
			channel = Channel.getFor( sender );
	}
	
	public CommandSender sender;
	public Command cmd;
	public String label;
	/**
	 * These fields are public and mutable: ZureCommand.process rewrites label and CMD_Select
	 * rewrites args entries. Every handler in one dispatch sees the same instance.
	 */
	public String[] args;
	
	public void inform( String text )
	{
		channel.send( text );
	}
	
	/**
	 * Passes the extra data on to channel.send together with the text, for messages built from
	 * localization keys.
	 */
	public void inform( String text, Object... data )
	{
		channel.send( text, data );
	}
	
	public Channel getChannel()
	{
		return channel;
	}
	
	/**
	 * Null for senders that are not players.
	 */
	private PlayerProfile profile = null;
	public PlayerProfile getProfile( )
	{
		return profile;
	}
	
	private Channel channel;
}
