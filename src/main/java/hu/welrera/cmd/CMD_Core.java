/*
 * Handles the core, backup and reload subcommands. A static initializer works out the build time
 * once, from the stored time of the manifest entry in the jar that holds ZureZones.Kernel.
 * showZureCore prints that time with the version, the number of buffered zones and the PlayerID
 * statistics. backup checks the operator permission and then parses list, save and load by their
 * argument counts.
 */
package hu.welrera.cmd;

import hu.welrera.ZureZones;
import hu.welrera.player.PlayerID;
import hu.welrera.utils.Channel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class CMD_Core extends ZureCommand {
	/**
	 * Stays empty when getTime returns null; it holds an error text when reading the jar throws.
	 */
	private static String compileTime = "";
	
	// Build time is taken from the manifest entry of the plugin jar
	static {
		try {
			SimpleDateFormat pattern = new SimpleDateFormat("yyyy. MMM dd. - HH:mm");
			// Locates the running plugin's jar through the code source of Kernel.
			JarFile jar = new JarFile( new File(ZureZones.Kernel.class.getProtectionDomain().getCodeSource().getLocation().toURI()) );
			Long time = getTime( jar );
			jar.close();
			if (time != null) {
				// Raw offset in whole hours: 7200000 ms gives 2 and the suffix GMT+2, while
				// -18000000 gives -5 and GMT-5, since the sign comes from the number itself. A
				// 19800000 offset truncates to 5, and the raw offset leaves out daylight saving.
				int gmtdif = new GregorianCalendar().getTimeZone().getRawOffset() / 3600000;
				// SimpleDateFormat formats in the JVM's default time zone, the same zone whose
				// offset is appended.
				compileTime = pattern.format(time).toLowerCase() + " GMT"+(gmtdif>=0 ? "+" : "")+gmtdif;
			}
		} catch (Exception e) {
			Bukkit.getConsoleSender().sendMessage("§cŁ~{#Error}:");
			e.printStackTrace();
			compileTime = "§cerror: getTime process";
		}
	}
	
	public CMD_Core() {
		super(true, false);
	}

	@Override
	public boolean onCommand(CommandArgs cmd) {
		if (cmd.args[0].equalsIgnoreCase("core")) {
			// core accepts no further arguments.
			if (cmd.args.length > 1) {
				cmd.inform("§7Ł~{Main.core.noargs}");
			} else {
				showZureCore(cmd.sender);
			}
			return true;
		}
		if (cmd.args[0].equalsIgnoreCase("backup")) {
			backup(cmd.sender, cmd.label, cmd.args);
			return true;
		}
		if (cmd.args[0].equalsIgnoreCase("reload")) {
			cmd.inform("§7There is no reload command for zure.");
			return true;
		}
		return false;
	}
	
	public static final void showZureCore(CommandSender sender) { showZureCore(Channel.getFor(sender)); }
	public static void showZureCore(Channel channel) {
		channel.send("§3========= §bZure Ł~{Main.core}§3 =============");
		channel.send("§3 Ł~{Main.ver}: §b"+ZureZones.getInstance().getKernel().getDescription().getVersion());
		channel.send("§3 Ł~{Main.lastedit}: §b"+compileTime);
		channel.send("§3------------------------------------");
		channel.send("§3 Ł~{Main.core.zoneload}: §b"+(ZureZones.getInstance().getZoneManager().countBufferedZones()));
		channel.send("§3   Ł~{General.moreinfo}: /zure buffer");
		channel.send("§3------------------------------------");
		channel.send("§3 PlayerID: §b"+PlayerID.Cache.getInstanceCount()+"§3 Ł~{_General.players}");
		channel.send("§3 UUID Ł~{_General.mode}: §b"+(PlayerID.usesUUID() ? "Ł~{_General.enabled}" : "Ł~{_General.disabled}"));
		channel.send("§3------------------------------------");
		channel.send("§3 Ł~{Main.core.hooked}: §bŁ~{_General.nothing}");
		channel.send("§3====================================");
	}
	
	protected void backup(CommandSender sender, String label, String[] args) {
		Channel channel = Channel.getFor(sender);
		// Every backup subcommand, including the bare help list, needs the Operator permission.
		if (!sender.hasPermission(ZureZones.Permissions.Operator)) {
			channel.send("§7You cannot handle plugin backups.");
			return;
		}
		if (args.length == 1) {
			channel.send("§3--------- §bZure Backup§3 -------------");
			channel.send("§3  /§7zure backup §flist");
			channel.send("§3  /§7zure backup §fsave");
			channel.send("§3  /§7zure backup §fload");
			channel.send("§3------------------------------------");
		} else {
			if (args[1].equalsIgnoreCase("list")) {
				// An optional third argument is treated as a search keyword.
				if (args.length == 2) {
					channel.send("§3List backups");
				} else {
					channel.send("§3Backup search for keyword: §f"+args[2]);
				}

				channel.send("§7Ł~{Commands.indev}");
			} else
			if (args[1].equalsIgnoreCase("save")) {
				// save needs exactly one name after it.
				if (args.length == 3) {
					channel.send("§3Save backup: §f"+args[2]);
					
					
					channel.send("§7Ł~{Commands.indev}");
				} else channel.send("§7Ł~{Commands.usage}: /zure backup save <name>");
			} else
			if (args[1].equalsIgnoreCase("load")) {
				// load needs exactly one name after it.
				if (args.length == 3) {
					channel.send("§3Load backup: §f"+args[2]);
					
					
					channel.send("§7Ł~{Commands.indev}");
				} else channel.send("§7Ł~{Commands.usage}: /"+label+" backup load <name>");
			} else {
				channel.send("§7Invalid backup command.");
				channel.send("§7Use '/"+label+" backup' to list the commands.");
			}
		}
	}
	
	/**
	 * Returns null instead of throwing, for example when getEntry finds no manifest and the call
	 * on its null result fails.
	 */
	protected static Long getTime(JarFile jar) {
		try {
			// The entry's stored modification time, in epoch milliseconds, is used as the build
			// time.
			return jar.getEntry("META-INF/MANIFEST.MF").getTime();
		} catch (Exception e) {
			Bukkit.getConsoleSender().sendMessage("§cCANNOT READ TIME:");
			e.printStackTrace();
			return null;
		}
	}
}
