package hu.welrera.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;

/**
 * Replaces Ł~{key} placeholders with text from the channel's language, or from the default when
 * none is set.
 */
public class LocalizedChannel extends Channel {


	public LocalizedChannel() {
		super();
	}
	public LocalizedChannel(CommandSender... senders) {
		super(senders);
	}
	
	
	// #### <\---> LANGUAGE VALUE <--\> #####
	
	
	private Localization lang = null;
	
	public Localization getLanguage() {
		return this.lang != null ?
				this.lang :
				LocalizedChannel.getDefaultLocalization();
	}
	public void setLanguage(Localization lang) {
		this.lang = lang;
	}
	
	private static Localization defaultLang = null;
	
	public static void setDefaultLocalization(Localization lang) {
		LocalizedChannel.defaultLang = lang;
	}
	public static Localization getDefaultLocalization() {
			return LocalizedChannel.defaultLang;
	}
	
	
	// #### <\---> MESSAGE SENDING <--\> #####

	private static final Pattern LocalePattern
										= Pattern.compile("Ł~\\{(#?[\\d\\w\\._+-]+)\\}");
	
	/** Translates the message, applies format-syntax and sends
	 * it to all targets, unless the channel is deaf.
	 * 
	 * @param msg The message to send.
	 */
	@Override
	public void send(String msg, Object... o) throws IndexOutOfBoundsException {
		if ( this.targets.size() > 0 && ! this.deaf) {
			// Translation happens before formatting, so format arguments are never scanned for
			// placeholders.
			msg = StringUtil.format(this.translate(msg),o);
			
			for (CommandSender target : this.targets) {
				target.sendMessage(msg);
			}
		}
	}
	/** Translates the message and sends it to all targets,
	 * unless the channel is deaf.
	 * 
	 * @param msg The message to send.
	 */
	@Override
	public void send(String msg) {
		if ( this.targets.size() > 0 && ! this.deaf) {
			msg = this.translate(msg);
			
			for (CommandSender target : this.targets) {
				target.sendMessage(msg);
			}
		}
	}
	
	
	/** Sends the translated message to a single user, unless the channel is deaf.
	 * @param sender The targeted user.
	 * @param msg The message for the user.
	 */
	@Override
	public void sendThru(CommandSender sender, String msg) {
		if (sender != null && ! this.deaf) {
			sender.sendMessage( this.translate(msg) );
		}
	}
	
	public void sendThru(CommandSender sender, String msg, Object... o)
			throws IndexOutOfBoundsException
	{
		this.sendThru(sender,this.getLanguage(),msg,o);
	}
	
	public void sendThru(CommandSender sender, Localization l, String msg, Object... o)
			throws IndexOutOfBoundsException
	{
		if ( sender != null && ! this.deaf ) {
			// With a null l the placeholders stay as written. The translated text then goes
			// through String.format, so any '%' in it is read as a format sign.
			if (     l != null ) {
				msg = this.translate(l, msg);
			}
			msg = String.format(msg,o);
			sender.sendMessage( msg );
		}
	}
	
	
	protected String translate(String msg) {
		return LocalizedChannel.translate(this.getLanguage(), msg);
	}
	protected static String translate(Localization l, String msg) {
		if ( l == null ) {
			return LocalizedChannel.nullize(msg);
		}
		
		Matcher M = LocalizedChannel.LocalePattern.matcher(msg);
		
		// The matcher scans the original text, so placeholders inside inserted texts are not
		// expanded. replace swaps every copy of the match at once.
		while ( M.find() ) {
			if (M.group(1).startsWith("_")) {
				msg = msg.replace(M.group(0), l.getText(M.group(1).substring(1)).toLowerCase());
			}
			else if (M.group(1).startsWith("#")) {
				msg = msg.replace(M.group(0), l.getText(M.group(1).substring(1)).toUpperCase());
			} else {
				msg = msg.replace(M.group(0), l.getText(M.group(1)));
			}
		}
		return msg;
	}
	
	/**
	 * Used when no localization exists. Each placeholder becomes "{x}".
	 */
	protected static String nullize(String msg) {
		Matcher M = LocalizedChannel.LocalePattern.matcher(msg);
		
		while ( M.find() ) {
			msg = msg.replace(M.group(0), "{x}");
		}
		return msg;
	}
}
