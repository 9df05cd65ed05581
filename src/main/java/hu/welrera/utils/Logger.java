package hu.welrera.utils;

import hu.welrera.ZureZones;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class Logger {

	/**Logging discipline<br>
	 * <br>
	 * If a log-file is already opened, you should close them all. Then, if you want to set a new target folder (<code>logger.targetFolder(new File(path))</code>), 
	 * two log-files will be targeted.<br>
	 * <br>
	 * These log files are the following:<br>
	 * General: yyyy-MM-dd.log<br>
	 * Debug: yyyy-MM-dd'.log<br>
	 * <br>
	 * These are opened automatically when you write into them, see logGeneral(), logError() and debug() methods. These log in Console too.<br>
	 * File name separation is also log-level separation. In the General file you'll get messages like "Configuration file is incomplete", 
	 * or "Player joined: <name>", while in the Debug file you get technical messages like "Bukkit.getThreadId() = 4", 
	 * or "Additional configuration exception occured in Zone ..." 
	 * <br>
	 * **/
	
	private Plugin plugin;
	private String prefix;
	public Logger(Plugin plugin) {
		this(plugin, new File(plugin.getDataFolder().getAbsolutePath()+"/Logs"));
	}
	
	public Logger(Plugin plugin, File targetFolder) {
		this.plugin = plugin;
		this.prefix = "["+plugin.getDescription().getPrefix()+"] ";
		// Only the error folder ("Errors" under the target) is set here; the general and debug
		// files come from targetFolder or the setters.
		this.errorFolder = new File(targetFolder.getAbsolutePath()+"/Errors");
	}
	
	public String getPrefix() {
		return this.prefix;
	}
	public void setPrefix(String prefix) {
		// A null prefix is stored as empty text so messages never start with "null".
		this.prefix = prefix == null? "": prefix;
	}
	
	public void useDefaultSettings() {
		this.targetFolder(new File(this.plugin.getDataFolder().getAbsolutePath()+"/Logs"));
	}
	
	private File generalFile = null;
	private BufferedWriter generalWriter = null;
	private File debugFile = null;
	private BufferedWriter debugWriter = null;
	private File errorFolder = null;
	
	public void targetFolder(File targetFolder) {
		// The date is read once, so both file names share one day: "<day>.log" for general and
		// "<day>'.log" for debug.
		String time = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		this.setGeneralFile(new File(targetFolder.getAbsolutePath()+"/"+time+".log"));
		this.setDebugFile(new File(targetFolder.getAbsolutePath()+"/"+time+"'.log"));
	}
	
	public void setGeneralFile(File file) {
		// Compared by reference, so only the very same File object keeps the current writer; an
		// equal but distinct File still resets it.
		if(this.generalFile == file) 
			return;
		this.generalFile = file;
		// If the new general file equals the open debug file, the debug writer is shared instead
		// of opening a second stream on that file; otherwise the writer is reopened on the next
		// write.
		if(this.debugWriter != null && this.debugFile.equals(file)) {
			this.closeGeneral();
			this.generalWriter = this.debugWriter;
		} else
			this.generalWriter = null;
	}
	
	public void setDebugFile(File file) {
		if(this.debugFile == file) return;
		this.debugFile = file;
		// Mirror of setGeneralFile: a debug target equal to the open general file reuses the
		// general writer.
		if(this.generalWriter != null && this.generalFile.equals(file)) {
			this.closeDebug();
			this.debugWriter = this.generalWriter;
		} else
			this.debugWriter = null;
	}
	
	protected BufferedWriter getGeneralWriter() {
		if(this.generalWriter != null) return this.generalWriter;
		File folder = this.generalFile.getParentFile();
		// Parent folders are created first so createNewFile does not fail on a missing directory.
		if(!folder.exists()) folder.mkdirs();
		if(!this.generalFile.exists())
			try {
				this.generalFile.createNewFile();
			} catch (IOException e) {
				// A null writer makes logInto skip the file and return false.
				this.generalWriter = null;
				return null;
			}
		try {
			// The stream is opened for append, so the day's earlier log stays. If opening fails the
			// field stays null and null is returned.
			this.generalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.generalFile, true)));
		} catch (FileNotFoundException e) {}
		return this.generalWriter;
	}
	
	protected BufferedWriter getDebugWriter() {
		if(this.debugWriter != null) return this.debugWriter;
		File folder = this.debugFile.getParentFile();
		if(!folder.exists()) folder.mkdirs();
		if(!this.debugFile.exists())
			try {
				this.debugFile.createNewFile();
			} catch (IOException e) {
				this.debugWriter = null;
				return null;
			}
		try {
			this.debugWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.debugFile, true)));
		} catch (FileNotFoundException e) {}
		return this.debugWriter;
	}
	
	/**Log that always appears in console and in the general log file.
	 * @param msg Message to log.
	 * */
	public void logGeneral(String msg) {
		Bukkit.getConsoleSender().sendMessage(prefix+msg);
		for(Channel channel : this.debugListeners) 
			channel.send(prefix+msg);
		logInto(this.getGeneralWriter(), "INFO", msg);
	}
	
	/**Messages include plugin name in front<br>
	 * Same as {@link #logGeneral(String)} plus allows you to send messages to a person.
	 * @param msg Message to log.
	 * @param stranger The person who will get the informations. Not (!) added to debugListeners.
	 * */
	public void logGeneral(String msg, CommandSender stranger) {
		this.logGeneral(msg);
		// The extra grey copy is skipped for the console, which logGeneral already reached, and
		// for a sender the listener list already contains.
		if(stranger != null && !this.debugListeners.contains(stranger) && stranger != Bukkit.getConsoleSender())
			stranger.sendMessage("§7"+prefix+msg);
	}
	
	/**Forces BufferedWriter to flush/write all buffered data into particular file.
	 * @return If it was a success.
	 * */
	public boolean flushGeneral() {
		if(this.generalWriter != null) {
			try {
				this.generalWriter.flush();
				return true;
			} catch (IOException e) {
			}
		}
		return false;
	}
	
	/**Forces BufferedWriter to flush/write all buffered data into particular file.
	 * @return If it was a success.
	 * */
	public boolean flushDebug() {
		if(this.debugWriter != null) {
			try {
				this.debugWriter.flush();
				return true;
			} catch (IOException e) {
			}
		}
		return false;
	}
	
	/**Words<br>
	 * <br>
	 * This message is important, but not necessarily critical. This should contain both technical and moderate details.<br>
	 * <br>
	 * Technical details vs moderate details<br>
	 * <br>
	 * Moderate details are sentences like "new_world_1 isn't a valid Zone-World name in 'basics.yml'".<br>
	 * Oppositely, technical details are messages like "Mentioned zone-world is not listed in cache."<br>
	 * <br>
	 * While technical details more like Log sentence, moderate details can be reported to normal players.
	 * 
	 * @param errorMsg The error message; "§4~" marks are recoloured on display.
	 * **/
	public void logError(String errorMsg) {
		// The console shows "§4~" marks as light red, while channels keep them dark red. Errors go
		// into both the general and the debug file.
		Bukkit.getConsoleSender().sendMessage("["+"§4"+plugin+"§r] §c"+errorMsg.replaceAll("§4~", "§c"));
		for(Channel channel : debugListeners) 
			channel.send("§8[§4"+plugin+"§8]§c "+errorMsg.replaceAll("§4~", "§4"));
		this.logInto(this.getGeneralWriter(), "WARN", errorMsg);
		this.logInto(this.getDebugWriter(), "WARN", errorMsg);
	}

	/**Words<br>
	 * <br>
	 * This message is important, but not necessarily critical. This should contain both technical and moderate details.<br>
	 * <br>
	 * Technical details vs moderate details<br>
	 * <br>
	 * Moderate details are sentences like "new_world_1 isn't a valid Zone-World name in 'basics.yml'".<br>
	 * Oppositely, technical details are messages like "Mentioned zone-world is not listed in cache."<br>
	 * <br>
	 * While technical details more like Log sentence, moderate details can be reported to normal players.
	 * 
	 * @param errorMsg The error message; "§4~" marks are recoloured on display.
	 * @param sender The error receiver, probably from the command. Custom debug listeners are not included.
	 * **/
	public void logError(String errorMsg, CommandSender sender) {
		this.logError(errorMsg);
		if(sender != null && !this.debugListeners.contains(sender) && sender != Bukkit.getConsoleSender())
			sender.sendMessage("§8["+"§4"+plugin+"§8] "+errorMsg.replace("§4~", "§4"));
	}
	
	/**@return a File with the stack trace, named after the throwable's hash code in hex (Example: 110a.log / 110a_0.log)
	 * **/
	public File logError(Throwable T) {
		if(!this.errorFolder.exists()) this.errorFolder.mkdirs(); 
		
		// Named by the hex hash code; if taken, _0, _1 and so on are tried until a free name is
		// found, e.g. 110a.log, then 110a_0.log.
		File logCache = new File(this.errorFolder.getAbsolutePath()+'/'+Integer.toHexString(T.hashCode())+".log");
		for(int i = 0;
				logCache.exists(); 
				logCache = new File(this.errorFolder.getAbsolutePath()+'/'+Integer.toHexString(T.hashCode())+'_'+(i++)+".log")); 
		
		try {
			logCache.createNewFile();
		} catch (IOException e) {
			return null;
		}
		PrintWriter writer;
		try {
			writer = new PrintWriter(logCache);
		} catch (FileNotFoundException e) {
			writer = null;
		}
		T.printStackTrace(writer);
		writer.close();
		return logCache;
	}
	
	public void debug(String debugMsg) {
		// Console output depends on consoleDebug, but channels and the debug file always receive
		// debug messages.
		if(this.consoleDebug) Bukkit.getConsoleSender().sendMessage("["+"§3"+plugin+"§r] §3"+debugMsg.replaceAll("§3~", "§b"));
		for(Channel channel : debugListeners) 
			channel.send("§8[§b"+plugin+"§8]§7 "+debugMsg);
		this.logInto(this.getDebugWriter(), "DEV+", debugMsg);
	}
	
	private ArrayList<Channel> debugListeners = new ArrayList<>();
	public Channel[] getDebugListeners() {
		return this.debugListeners.toArray(new Channel[this.debugListeners.size()]);
	}
	public void addDebugListener(Channel channel) {
		this.debugListeners.add(channel);
	}
	public Channel addDebugListener(CommandSender sender) {
		// The console is never stored as a Channel; subscribing it just switches consoleDebug on
		// and returns null.
		if(sender instanceof ConsoleCommandSender) {
			this.setConsoleDebug(true);
			return null;
		}
		Channel channel;
		this.debugListeners.add(channel = new Channel(sender));
		return channel;
	}
	public boolean removeDebugListener(Channel channel) {
		return this.debugListeners.remove(channel);
	}
	public Channel removeDebugListener(CommandSender sender) {
		if(sender instanceof ConsoleCommandSender) {
			this.setConsoleDebug(false);
			return null;
		}
		Channel channel;
		for(Iterator<Channel> iterator = this.debugListeners.iterator(); iterator.hasNext();)
			if((channel = iterator.next()).targets.size() == 1 && channel.targets.get(0).equals(sender)) {
				this.debugListeners.remove(channel);
				return channel;
			}
		return null;
	}
	public boolean isDebugListener(Channel channel) {
		return this.debugListeners.contains(channel);
	}
	public boolean isDebugListener(CommandSender sender) {
		// The console listens through its own switch, as add and remove keep it. Otherwise, unlike
		// removal, any channel that merely includes the sender counts as a listener.
		if(sender instanceof ConsoleCommandSender)
			return this.consoleDebug;
		for(Channel channel : this.debugListeners)
			if(channel.targets.contains(sender))
				return true;
		return false;
	}
	
	private boolean consoleDebug = true;
	public boolean isConsoleListeningDebug() {
		return consoleDebug;
	}
	public void setConsoleDebug(boolean listens) {
		this.consoleDebug = listens;
	}
	
	public boolean logInto(BufferedWriter writer, String type, String msg) {
		try {
			if(writer != null) {
				// Strips colour codes § followed by 0-9, a-f, r, l, m or o, since files cannot
				// show them. Each line is flushed at once, so the file is current even if close is
				// never called. A null type writes the bare message with no timestamp or level.
				writer.write((type != null? "["+this.time()+" "+type+"]: ": "")+msg.replaceAll("§[0-9a-frlmo]", "")+"\n");
				writer.flush(); 
				return true;
			} else
				return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**Get the current time in format HH:MM:SS
	 * **/
	protected String time() {
		// Each field is padded to two digits, e.g. 9:05:07 becomes "09:05:07".
		Date now = new Date(System.currentTimeMillis());
		String add = String.valueOf(now.getHours());
		String result = (add.length() == 2? add: "0"+add)+":";
		add = String.valueOf(now.getMinutes());
		result += (add.length() == 2? add: "0"+add)+":";
		add = String.valueOf(now.getSeconds());
		result += (add.length() == 2? add: "0"+add);
		return result;
	}
	
	/**Log Error into PlayerItem, ten stack trace lines per item
	 * **/
	public static ItemStack[] logErrorToItems(Throwable T) {
		if(T == null)
			return null;
		StackTraceElement[] array = T.getStackTrace();
		// One item per ten frames, at least one: 0 or 10 frames give 1 item, 11 give 2, 25 give 3.
		ItemStack[] result = new ItemStack[array.length == 0? 1: (array.length+9)/10];
		int index = 0;
		String id = Integer.toHexString(T.hashCode());
		// Each pass drops the first ten frames; the loop ends once the last chunk of ten or fewer
		// has set array to null.
		for(; array != null; index++) {
			ItemStack item = new ItemStack(Material.MAP, 1);
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName("§r§cZURE ERROR "+id.toUpperCase()+" §8P"+(index+1));
			ArrayList<String> lore = new ArrayList<String>();
			if(index == 0)
				lore.add("§7Type: "+T.getClass().getSimpleName());
			for(int i = 0; i < (array.length <= 10? array.length : 10); i++) {
				StackTraceElement e = array[i];
				if(e.getFileName() != null)
					lore.add("§8at: §f"+(e.getFileName().endsWith(".java")? e.getFileName().substring(0, e.getFileName().lastIndexOf(".")): e.getFileName())+"§7::(§f"+e.getLineNumber()+"§7)");
				else
					lore.add("§8--- --- ---");
			}
			meta.setLore(lore);
			item.setItemMeta(meta);
			result[index] = item;
			if(array.length <= 10)
				array = null;
			else
				array = Arrays.copyOfRange(array, 10, array.length);
		}
		return result;
	}
	public static void logErrorToPlayer(Player sender, Throwable T) {
		// Only senders registered as debug listeners receive the error items.
		if(!ZureZones.getInstance().getLogger().isDebugListener(sender))
			return;
		if(sender instanceof Player) {
			ItemStack[] errorItems = logErrorToItems(T);
			sender.getInventory().addItem(errorItems);
			Channel.getFor(sender).send("§7Ł~{Commands.errori}", errorItems.length);
		} else
			T.printStackTrace();
	}
	
	public void closeGeneral() {
		if(this.generalWriter != null) {
			try {
				this.generalWriter.close();
				// The next write opens the file again, for append.
				this.generalWriter = null;
			} catch (IOException e) {}
		}
	}
	
	public void closeDebug() {
		if(this.debugWriter != null) {
			try {
				this.debugWriter.close();
				this.debugWriter = null;
			} catch (IOException e) {}
		}
	}
}
