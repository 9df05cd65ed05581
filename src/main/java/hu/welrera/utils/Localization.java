/*
 * Loads UTF-8 text into a Tag tree and serves strings from it by path. A per-plugin Handler finds
 * language codes in the plugin data folder and inside the plugin jar, loads one by code, keeps the
 * active one and notifies listeners when it changes, and answers a "lang" subcommand. Data flows
 * from a file or jar resource, through a filter that drops '#' lines, into Tag.Handler.load and
 * then into a Localization. Handlers are cached in a static map keyed by weak plugin references.
 * The discovered codes stay cached in languages until another search runs.
 */
package hu.welrera.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bukkit.Bukkit;
import org.bukkit.Warning;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class Localization {
	/**
	 * tags holds the loaded tree; reader is the read-only view that getTags hands out, so both
	 * must always be replaced together.
	 */
	private Tag.Data tags = null;
	private Tag.ReadOnly reader = null;
	
	private Localization() {
		tags = new Tag.Data("LOCALIZATION");
		reader = new Tag.ReadOnly(this.tags);
	}
	
	protected void setTags(Tag.Data t) {
		this.tags = t;
		this.reader = new Tag.ReadOnly(t);
	}
	
	public Tag getTags() {
		return this.reader;
	}
	
	/**
	 * A null or missing file yields null instead of an exception; the opened stream is closed by
	 * fromStream.
	 */
	public static Localization fromFile(String name, File f) throws IOException {
		return f != null && f.exists() ? Localization.fromStream(name, new FileInputStream(f)) : null;
	}
	/**
	 * Only lines whose first character is '#' are dropped, so an indented '#' line still reaches
	 * the parser.
	 */
	public static Localization fromStream(String name, InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream, Charset.forName("utf8")));
		ArrayList<String> lines = new ArrayList<>();
		String line;
		
		while ( (line = br.readLine()) != null ) {
			if ( ! line.startsWith("#")) {
				lines.add(line);
			}
		}
		br.close();
		stream.close();
		
		return Localization.fromTag( Tag.Handler.load( lines ) );
	}
	public static Localization fromTag(Tag.Data t) {
		Localization l = new Localization();
		l.setTags(t);
		return l;
	}
	
	/**
	 * With error tags off, a missing path gives the text "null" from the string concatenation;
	 * with them on, getText("menu.title") on a missing key returns errorReplacement("menu.title").
	 */
	public String getText(String path) {
		if ( ! this.errorTag) {
			return ""+this.tags.getValue(path,null);
		}
			
		Object o = this.tags.getValue(path,null);
		if (o == null) {
			return Localization.errorReplacement(path);
		} else {
			return ""+o;
		}
	}
	
	public static final String errorReplacement(final String path) {
		// Every backslash, dot or slash in the path becomes a coloured separator marker, so
		// "menu.title" shows as two segments between the opening and closing markers.
		return "§4\021§f"+path.replaceAll("[\\\\\\./]", "§4\032§f")+"§4\020§r";
	}
	
	
	public Tag getTag(String path) {
		return this.tags.getOnPath(path);
	}
	
	/**
	 * Defaults to true, so a new Localization shows visible markers for missing texts.
	 */
	private boolean errorTag = true;
	
	public boolean usesErrorTags() {
		return this.errorTag;
	}
	public void setUseOfErrorTags(boolean val) {
		this.errorTag = val;
	}
	
	/**
	 * Uses the root tag's own value if it is a String; otherwise uses the "Locale" child's value
	 * if that is a String; otherwise returns null.
	 */
	public static String getName(final Localization loc) {
		Object o;
		final String
			name =   (o=loc.tags.getValue()) !=     null
			  &&     o instanceof String
			  ? (String)loc.tags.getValue() :
			            (o=loc.tags.getValue("Locale",null)) !=    null
			  &&        o instanceof String
			  ? (String)o
			: null;
		return name;
	}
	
	/** Provides access to localizations.
	 * <p />
	 * To get a Localization.Handler instance, use the
	 * forPlugin(Plugin) function.
	 * @get.instance forPlugin(plugin)
	 *  @param plugin Plugin to be associated with the Localization.Handler.
	 *  @return Localization.Handler instance.
	 * 
	 * @access.load load(String code)
	 *  @param code Locale tag, that's used to determine which localiztion to load.
	 *  @return Localization instance. This instance can be used individually to get texts.
	 * 
	 * @access.lang getLanguages()
	 *  @return Array of languages this plugin supports.
	 * 
	 * @access.active <br>getActive()<br> / <br>setActive(Localization)<br>
	 *  Gets or sets the currently activated Localization.
	 */
	public final static class Handler {
		private Handler() {;}
		
		/**
		 * WeakReference does not override equals, so a fresh reference never finds an entry
		 * through get; lookups instead scan the keys and compare the plugins they refer to.
		 */
		private static HashMap<WeakReference<Plugin>,Handler> pluginHandlers = new HashMap<>();
		
		@Warning(reason="may throw ConcurrentModificationException")
		public static Set<Plugin> getHandledPlugins() {
			// Collects the live plugins and drops keys whose plugin has been collected.
			HashSet<Plugin> set = new HashSet<>();
			for ( WeakReference<Plugin> key : pluginHandlers.keySet() ) {
				if ( key.get() == null ) {
					pluginHandlers.remove(key);
					continue;
				}
				set.add( key.get() );
			}
			return set;
		}
		
		public static Handler forPlugin(Plugin p) {
			// An explicit iterator lets cleared keys be removed during the same scan that looks
			// for p.
			for (Iterator<WeakReference<Plugin>> ite = pluginHandlers.keySet().iterator(); ite.hasNext();) {
				WeakReference<Plugin> key = ite.next();
				if (key == null || key.get() == null) {
					ite.remove();
				} else {
					if ( key.get().equals(p) ) {
						return pluginHandlers.get(key);
					}
				}
			}
			
			// No live key matched, so a new handler bound to p is created and cached.
			Handler H = new Handler().setup(p);
			pluginHandlers.put(new WeakReference<Plugin>(p), H);
			return H;
		}
			
		
		/**
		 * All file paths below are joined with '/' onto this absolute data folder path.
		 */
		private Handler setup(Plugin p) {
			this.plugin = p;
			this.exJarFolder = plugin.getDataFolder().getAbsolutePath();
			return this;
		}
		
		private Plugin plugin = null;
		/**
		 * '*' is replaced by the language code, for example "en" gives "res/lang/en.yml".
		 */
		private final static String
				  inJarPath = "res/lang/*.yml";
		/**
		 * The leading '/' leaves an empty folder part, so getLanguagesOutside scans the data
		 * folder itself.
		 */
		private final static String exJarPath = "/lang_*.yml";
		private String    exJarFolder = null;
		
		/**
		 * Listeners run synchronously right after the assignment; the result is false only if a
		 * listener switched active to another localization meanwhile.
		 */
		public final boolean setActive(Localization l) {
			this.active = l;
			for ( Runnable r : this.listeners ) {
			  r.run();
			}
			
			if ( this.active == l ) {
				return true;
			} else {
				return false;
			}
		}
		public final Localization getActive() {
			return this.active;
		}
		
		private Localization active = null;
		
		private ArrayList<Runnable> listeners = new ArrayList<>();
		/**
		 * searching marks a search in progress; process is held for the whole search, so a second
		 * caller blocks on it until the first caller finishes.
		 */
		Boolean searching = false;
		Object process = new Object();
		
		private final Runnable searchMethod = new Runnable() {
			public void run() {
				boolean wait = false;
				// The check and the flag update happen under one lock, so only one caller starts a
				// search.
				synchronized ( searching ) {
					if ( searching ) {
						wait = true;
					} else {
						searching = true;
					}
				}
				if (wait) {
					// waits until the running search has finished
					synchronized ( process ) {}
					return;
				}
				else {
					synchronized ( process ) {
						ArrayList<String> langs = getLanguagesOutside(),
								    langsIn = getLanguagesInside();
						
						// Adds a jar code only if no data-folder code matches it
						// case-insensitively, so data-folder codes come first in the list.
						nextLang:
						for ( String in : langsIn ) {
							for ( String out : langs ) {
								if ( in.equalsIgnoreCase(out) ) {
									continue nextLang;
								}
							}
							langs.add(in);
						}
						
						languages = langs.toArray( new String[langs.size()] );
						searching = false;
					}
				}
			}
		};
		/**
		 * With wait set to true, the search runs on the caller's thread; otherwise a background
		 * thread runs it, and languages may still be null until it finishes.
		 */
		public final void exploreLanguages(boolean wait) {
			if ( wait ) {
				searchMethod.run();
			} else {
				Thread T = new Thread(searchMethod, "ZURE_LANG_EXPL");
				T.start();
			}
		
		}
		
		String[] languages = null;
		
		/**
		 * The first call searches synchronously; later calls return the cached array until
		 * exploreLanguages runs again.
		 */
		public final String[] getLanguages() {
			if ( languages == null ) {
				this.exploreLanguages(true);
			}
			return languages;
		}
		
		
		
		public Localization load(String countryCode) {			
			if (exJarPath != null) try {
				// For code "en" the file is dataFolder + "/" + "/lang_en.yml".
				File f = new File(exJarFolder + "/" + exJarPath.replace("*",countryCode));
				File langFolder = new File(exJarFolder + "/" + exJarPath.replace("*","")).getCanonicalFile().getParentFile();
				// The file's canonical parent must equal the data folder, so a code containing
				// path parts that resolve elsewhere is refused and the jar is tried instead.
				if ( f.exists() && langFolder != null && langFolder.equals(f.getCanonicalFile().getParentFile()) ) {
					return Localization.fromFile(countryCode, f);
				}
			}
			catch (IOException e) {;}
			
			if (inJarPath != null) try {
				// A missing resource makes getResource return null; InputStreamReader then throws
				// NullPointerException, which is caught below as "not found".
				return Localization.fromStream(countryCode, plugin.getResource(inJarPath.replace("*",countryCode)));
			}
			catch ( NullPointerException npe ) { 
				return null;
			} catch (IOException e) {
				return null;
			}
			
			return null;
		}
		
		protected ArrayList<String> getLanguagesInside() {
			try {
				// Expects the jar in the data folder's parent, named after the plugin's raw name;
				// if it cannot be opened, the IOException yields an empty list.
				ZipFile zf = new ZipFile(new File(exJarFolder).getParent()+"/"+plugin.getDescription().getRawName()+".jar");
				
				Enumeration<? extends ZipEntry> entries = zf.entries();
				
				
				String start, end;
				
				// Splits the pattern around '*': start is "res/lang/" and end is ".yml", so the
				// entry "res/lang/en.yml" yields "en".
				int i = inJarPath.indexOf("*");
				if (i > -1) {
					start = inJarPath.substring(0, i);
					end   = inJarPath.substring(i+1);
				} else {
					start = end = inJarPath;
				}
				
				ArrayList<String> langs = new ArrayList<>();
				
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					String name = entry.getName();
					
					if ( name.startsWith(start) && name.endsWith(end) ) {					
						langs.add(i > -1 ? name.substring(start.length(), name.length() - end.length()) : name );
					}

				}
				zf.close();
				return langs;
			} catch (IOException e) {
				return new ArrayList<>();
			}
		}
		
		protected ArrayList<String> getLanguagesOutside() {
			ArrayList<String> langs = new ArrayList<>();
			int i = 0;
			// lastIndexOf("/") of "/lang_*.yml" is 0, so the folder part is empty; the increment
			// below then starts the file pattern at "lang_*.yml".
			File folder = new File(this.exJarFolder+'/'+
					this.exJarPath.substring(0, i = this.exJarPath.lastIndexOf("/")));
			
			i++;
			
			// The '*' is shielded as NUL while metacharacters are escaped, then turned into a
			// letter group, giving lang_([a-zA-Z]+)\.yml; "lang_de.yml" yields "de" and
			// "lang_en_US.yml" does not match.
			String regex = this.exJarPath.substring(i).replace("*", "\000").
					replaceAll("([\\.\\+\\(\\)\\{\\}])", "\\\\$1").
					replace("\000", "([a-zA-Z]+)");
			Pattern P = Pattern.compile(regex);
			Matcher M;
			
			File[] files = folder.listFiles();
			// listFiles returns null when the folder is missing or is not a directory.
			if ( files == null ) {
				return langs;
			}
			for ( File f : files ) {
				if ( f.isFile()) {
					M = P.matcher(f.getName());
					if ( M.matches() ) {
						langs.add(M.group(1));
					}
				}
			}
			
			return langs;
		}
		
		/**
		 * Returns true when args[0] is "lang" or "language", even for an unknown subcommand; any
		 * other input returns false so the caller can try its own commands.
		 */
		public boolean menu(final CommandSender sender, final String label, final String[] args) {
			if (args.length > 0 && (args[0].equalsIgnoreCase("lang")
					|| args[0].equalsIgnoreCase("language")) ) {
				if ( args.length == 1 ) {
					sender.sendMessage("§7=== Language Menu ===");
					sender.sendMessage("§7Active: §f"+(this.active != null ? Localization.getName(this.active) : "-"));
					sender.sendMessage("§7"+" /"+label+" lang list");
					sender.sendMessage("§7"+" /"+label+" lang search");
					sender.sendMessage("§7"+" /"+label+" lang sel <code>");
					sender.sendMessage("§7======================");
				}
				else {
					if ( args[1].equalsIgnoreCase("list") ) {
						String[] langs = this.getLanguages();
						if ( langs.length > 0 ) {
							sender.sendMessage("§7Languages:");
							for ( String lang : langs ) {
								sender.sendMessage("§7  - "+lang);
							}
						} else {
							sender.sendMessage("§7No languages found.");
						}
					}
					else if ( args[1].equalsIgnoreCase("search") ) {
						// run is called directly, so the search and the follow-up "lang list"
						// dispatch happen on the calling thread, in that order.
						new Thread() {
							public void run() {
								sender.sendMessage("§7Searching..");
								exploreLanguages(true);
								Bukkit.dispatchCommand(sender, label+" lang list");
							}
						}.run();
					}
					else if ( args[1].equalsIgnoreCase("sel")
							||args[1].equalsIgnoreCase("select")) {
						if ( args.length == 3) {
							Localization l = null;
							
							// Catches any Throwable, so a failed load only sends the error's class
							// name to the sender.
							try {
								l = this.load(args[2]);
							} catch (Throwable t) {
								sender.sendMessage("§7Error occured during the load process.");
								sender.sendMessage("§8("+t.getClass().getSimpleName()+")");
								return true;
							}
							
							if ( l != null ) {
								Localization old = this.active;
								if ( this.setActive(l) ) {
									if ( old != null ) {
										// The farewell comes from the previous localization and
										// the greeting from the new one, each only if that tag
										// exists.
										if ( old.getTag("farewell") != null ) {
											sender.sendMessage("§f"+old.getText("farewell"));
										}
									}
									if ( l.getTag("greeting") != null ) {
										sender.sendMessage("§f"+l.getText("greeting"));
									} else {
										sender.sendMessage("§aLanguage selected: §f"+args[2]);
									}
										
								} else {
									sender.sendMessage("§7Localization cannot be used.");
								}
							} else {
								sender.sendMessage("§7Localization not found.");
							}
						}
						else {
							sender.sendMessage("§7Usage: /§f"+label+" lang sel <code>");
						}
					}
					else if ( args[1].equalsIgnoreCase("print") ) {
						if ( this.active != null ) {
							// The active tree is printed to standard output, not to the sender.
							for (String line : this.active.getTags().toLines()) {
								System.out.println(line);
							}
						} else {
							System.out.println("[Localization] No language loaded.");
						}
					}
					else {
						sender.sendMessage("§7Unknown localization command.");
					}
				}
				return true;
			}
			else {
				return false;
			}
		}
		
		public final void registerChangeListener(Runnable r) {
			// Duplicates, judged by equals, are ignored, so each listener runs once per change.
			if ( ! this.listeners.contains(r) ) {
			  this.listeners.add(r);
			}
		}
		public final void unregisterChangeListener(Runnable r) {
			this.listeners.remove(r);
		}
	}
}
