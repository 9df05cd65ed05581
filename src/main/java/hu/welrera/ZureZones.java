/*
 * Starts the plugin. Bukkit creates Kernel and calls onEnable, which constructs ZureZones. The
 * constructor sets up the logger, the command executor, the listeners, zone data for worlds that
 * are already loaded, the active localization and profiles for online players. The instance and
 * the language handler live in static fields, so other code reaches them through getInstance and
 * getLanguage; both stay unset until onEnable has run. onDisable closes the logs through the same
 * instance.
 */
package hu.welrera;

import hu.welrera.cmd.ZureExecutor;
import hu.welrera.listener.PlayerListener;
import hu.welrera.listener.WorldListener;
import hu.welrera.player.PlayerID;
import hu.welrera.player.PlayerManager;
import hu.welrera.player.PlayerProfile;
import hu.welrera.utils.Localization;
import hu.welrera.utils.LocalizedChannel;
import hu.welrera.utils.Logger;
import hu.welrera.zone.ZoneManager;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ZureZones {
	private static ZureZones me = null;
	private static Localization.Handler languageM;
	
	private Kernel kernel;
	private ZureExecutor exe;
	private ZoneManager zones;
	private PlayerManager players;

	private Logger logger;
	
	public static final ZureZones getInstance() { return me; }
	public static final Localization getLanguage() { return languageM.getActive(); }
	
	protected ZureZones(Kernel kernel) {
		logger = new Logger(kernel);
		logger.useDefaultSettings();
		// Console debug output is switched on only when a file named debug exists in the plugin's
		// data folder.
		logger.setConsoleDebug(new File(kernel.getDataFolder().getAbsolutePath()+"/debug").exists());
		logger.logGeneral("Initializing...");
		
		// Assigned before the managers and listeners below are created, so getInstance already
		// returns this object while they are set up.
		me = this;
		this.kernel = kernel;
	
		exe = new ZureExecutor();
		// Both command names share one executor, so they behave the same.
		kernel.getCommand("zurezones").setExecutor(exe);
		kernel.getCommand("zzone").setExecutor(exe);
		
		Bukkit.getPluginManager().registerEvents(new WorldListener(), kernel);
		Bukkit.getPluginManager().registerEvents(new PlayerListener(), kernel);
		
		
			logger.logGeneral("Setting up zone manager...");
			logger.flushGeneral();
			zones = ZoneManager.getInstance();
			// Worlds the server loaded before this plug-in get no WorldInitEvent.
			for (World w : Bukkit.getWorlds()) zones.getWorldData(w);
			logger.flushDebug();
			
		logger.logGeneral("Loading localization...");
		languageM = Localization.Handler.forPlugin(kernel);
		// The active language, "en" from here on, is the default for LocalizedChannel, so messages
		// sent after this line are resolved against it, also after /zure lang sel.
		languageM.registerChangeListener(new Runnable() {
			public void run() { LocalizedChannel.setDefaultLocalization(languageM.getActive()); }
		});
		// The listener is registered first, so this first activation updates LocalizedChannel as
		// well as later switches do.
		languageM.setActive(languageM.load("en"));
		
		// Dumps the active language's tag tree to standard output, bypassing the plugin logger.
		System.out.println(languageM.getActive().getTags().toString());
			
		logger.logGeneral("Localization selected: "+Localization.getName(languageM.getActive()));
		logger.flushGeneral();
		
			players = new PlayerManager();
		{
			// Create profiles for players already online
			Collection<? extends Player> players = Bukkit.getOnlinePlayers();
			if (players.size() > 0) {
				for (Player p : players) {
					// The result is unused; the call only ensures that a profile exists for each
					// player who was online when the plugin was enabled.
					PlayerProfile.get(PlayerID.get(p));
				}
			}				
		}
	}
	
	/**
	 * Bukkit entry point: the server instantiates this class, and its lifecycle calls create and
	 * shut down the ZureZones core.
	 */
	public static final class Kernel extends JavaPlugin {
		private ZureZones core = null;
		
		public ZureZones getCore() {
			return core;
		}
		
		@Override
		public void	onEnable() {
			core = new ZureZones(this);
		}
		
		@Override
		public void	onDisable() {
			// Uses the core created in onEnable; an empty line is written to the general log
			// before the log is closed.
			core.getLogger().logGeneral("Shutting down.");
			core.getLogger().logGeneral("");
			core.getLogger().closeGeneral();
		
			core.getLogger().closeDebug();
		}
	}

	public Kernel getKernel() {
		return kernel;
	}
	public ZureExecutor getExecutor() {
		return exe;
	}
	public ZoneManager getZoneManager() {
		return zones;
	}
	public PlayerManager getPlayerManager() {
		return players;
	}
	public Logger getLogger() {
		return logger;
	}
	public File getFolder() {
		return kernel.getDataFolder();
	}
	public InputStream getResource(String fileName) {
		return kernel.getResource(fileName);
	}
	
	/**
	 * Permission nodes passed to hasPermission; Flag and FlagBypass build per-flag nodes, e.g.
	 * Flag("pvp") gives zone.flag.pvp and FlagBypass("pvp") gives zone.flagbypass.pvp.
	 */
	public static final class Permissions {
		public static final String Operator = "zone.manager",
		 						 Expand_limited = "zone.expand",
								 Expand_unlimited = "zone.expand.nolimit";
		
		public static final String Flag_any = "zone.flag.*";
		public static final String Flag(String flag) { return "zone.flag."+flag; }
		public static final String FlagBypass(String flag) { return "zone.flagbypass."+flag; }
	}
}
