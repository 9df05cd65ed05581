/*
 * Serves the "help", "formula" and "elements" subcommands. The constructor reads help pages once
 * from the bundled res/help.yml into HelpPage objects. Help with no words lists the titles of
 * non-hidden pages, and with words shows the first page whose search rule matches them. Formula
 * prints fixed syntax lines per shape, and elements opens one inventory built in the static
 * initializer. onCommand returns false only for other first arguments.
 */
package hu.welrera.cmd;

import com.google.common.collect.Lists;

import hu.welrera.ZureZones;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CMD_Help extends ZureCommand
{
	public CMD_Help()
	{
		super(true, true);
		// Failures are logged instead of thrown, so the command still constructs. Pages parsed
		// before a failure stay in the list, but the page being read at that moment is not added.
		try { loadPages(); }
		catch (Throwable T)
		{
			ZureZones.getInstance().getLogger().logError("Failed to load the help pages: " + T.getClass().getSimpleName());
			if (T.getMessage() != null)
				ZureZones.getInstance().getLogger().logError(T.getMessage());
			T.printStackTrace();
		}
	}

	protected ArrayList<HelpPage> pages = new ArrayList<HelpPage>();

	// Unindented lines start a page ("title::regex", "()" prefix hides it); indented lines are its content.
	private void loadPages() throws IOException
	{
		// No charset is given, so the reader uses the platform default.
		InputStreamReader isr = new InputStreamReader(ZureZones.getInstance().getResource("res/help.yml"));
		BufferedReader br = new BufferedReader(isr);
		String line; HelpPage page = null;
		try
		{
			while ((line = br.readLine()) != null)
			{
				// Blank and "#" lines are skipped only when unindented; an indented "#" line
				// becomes page content.
				if (line.length() == 0 || line.startsWith("#")) continue;
			
				// An indented line before any header falls through and becomes a header whose
				// title keeps its leading spaces.
				if (line.startsWith(" ") && page != null)
				{
					line = line.trim();
					if (line.length() == 0) continue;
					// One leading underscore is removed, so "__a" is stored as "_a".
					page.lines.add(line.startsWith("_") ? line.substring(1) : line);
					continue;
				}
			
				// A header closes the previous page, which is added only now; the last page is
				// added after the loop.
				if (page != null)
					pages.add(page);

				// For example, "()Zones::zones?" gives the title "Zones", marks the page hidden
				// and sets the regex "(?i)zones?". Without "::" the whole line is the title, and
				// search falls back to title equality.
				int i = line.indexOf("::");
				String title = i > -1 ? line.substring(0, i) : line;
				page = new HelpPage(title);
				if (title.startsWith("()"))
				{
					page.setTitle(title.substring(2));
					page.setHidden(true);
				}
				if (i > -1)
					page.setRegex("(?i)" + line.substring(i + 2));
			}
		}
		finally { br.close(); }
		if (page != null)
			pages.add(page);
		ZureZones.getInstance().getLogger().logGeneral("Help pages loaded: " + pages.size());
	}

	public boolean onCommand(CommandArgs cmd)
	{
		// Matches "help" or one or more "?" in any case.
		if (cmd.args[0].matches("(?i)(help|\\?+)"))
		{
			if (cmd.args.length == 1)
			{
				cmd.inform("§6=========== §fZureHelp §6=============");
				for (HelpPage hp : pages)
					if (!hp.isHidden())
						cmd.inform("§6 Ł~{Commands.help.page}: §f" + hp.title);
				cmd.inform("§6=====================================");
				return(true);
			}
			
			// Words after the first are joined with single spaces, so "help zone flags" searches
			// "zone flags". Pages are tried in file order, and hidden pages can still be found.
			String name = cmd.args[1];
			if (cmd.args.length > 2)
				for (int i = 2; i < cmd.args.length; i ++)
					name += " " + cmd.args[i];
			for (HelpPage page : pages)
				if (page.matchesForSearch(name))
				{
					page.showTo(cmd.sender);
					return(true);
				}
			
			// Only the first search word is echoed back, not the joined text.
			cmd.inform("§7No help page found: " + cmd.args[1]);
		}
		else if (cmd.args[0].equalsIgnoreCase("formula"))
		{
			if (cmd.args.length == 1)
			{
				cmd.inform("§7Ł~{Commands.usage}: /§f" + cmd.label + " " + cmd.args[0].toLowerCase() + " §7<§fshape§7/§fall§7>");
				cmd.inform("§7Shapes: /§fzone shapes");
				cmd.inform("§7Formula elements: /§fzure elements");
			}
			else
			{
				// Lowercases the shared args array in place.
				cmd.args[1] = cmd.args[1].toLowerCase();
				boolean all = false;
				if (cmd.args[1].equals("all"))
				{
					all = true;
					cmd.inform("§3======== §fAll Formulas §3==============");
				}

				// "all" prints the eight shape formulas but not Nothing or Global, which show only
				// when named.
				if (all || cmd.args[1].equals("cuboid"))
					cmd.inform("§3Formula: §6Cuboid{§fx§6,§fy§6,§fz §6-> §fx§6,§fy§6,§fz§6}");

				if (all || cmd.args[1].equals("ball"))
					cmd.inform("§3Formula: §6Ball{§fx§6,§fy§6,§fz§6,§fradius§6}");

				if (all || cmd.args[1].equals("sphere"))
					cmd.inform("§3Formula: §6Sphere{§fx§6,§fy§6,§fz§6,§frx§6,§fry§6,§frz§6}");

				if (all || cmd.args[1].equals("pyramid"))
					cmd.inform("§3Formula: §6Pyramid{§fx§6,§fy§6,§fz§6,§fside§6,§fheight§6}");

				if (all || cmd.args[1].equals("cylinder"))
					cmd.inform("§3Formula: §6Cylinder{§fx§6,§fy§6,§fz§6,§fradius§6,§fheight§6}");
				
				if (all || cmd.args[1].equals("polygoncolumn"))
					cmd.inform("§3Formula: §6PolygonColumn{§c??§6}");
				
				if (all || cmd.args[1].equals("cone"))
					cmd.inform("§3Formula: §6Cone{§c??§6}");
				
				if (all || cmd.args[1].equals("hemisphere"))
					cmd.inform("§3Formula: §6Hemisphere{§c??§6}");
				
				if (cmd.args[1].equals("nothing"))
					cmd.inform("§3Formula: §6Nothing");

				if (cmd.args[1].equals("global") || cmd.args[1].equals("everything"))
					cmd.inform("§3Formula: §6Global");
				
				// This list must mirror the checks above; a shape added above but not here also
				// prints the not-found line.
				if (!all && !cmd.args[1].equals("cuboid") && !cmd.args[1].equals("ball") && !cmd.args[1].equals("sphere") && !cmd.args[1].equals("pyramid") && !cmd.args[1].equals("cylinder") && !cmd.args[1].equals("polygoncolumn") && !cmd.args[1].equals("cone") && !cmd.args[1].equals("hemisphere") && !cmd.args[1].equals("nothing") && !cmd.args[1].equals("global") && !cmd.args[1].equals("everything"))
					cmd.inform("§7No formula found for shape: §f" + cmd.args[1]);
				
				if (all)
					cmd.inform("§3==================================");
			}
		}
		else if (cmd.args[0].equalsIgnoreCase("elements"))
		{
			if ((cmd.sender instanceof Player))
			{
				((Player)cmd.sender).openInventory(getElementsInv());
				cmd.inform("§7Formula elements shown.");
			}
			else
				cmd.inform("This is available only for players.");
		}
		else
			return(false);
		return(true);
	}

	/**
	 * The four arrays below are read together by index in the loop and must each keep five aligned
	 * entries.
	 */
	private static String[][] elementLines = new String[5][];
	private static final String[] signs = new String[] { "U,+,&", "*,×,n", "\\,-", "/,÷", "^,#" };
	private static final String[] names = new String[] { "[A+B]", "[A×B]", "[A-B]", "[B-A]", "[A^B]" };
	private static final String[] shapes = new String[] { "Cuboid|Cub{x,y,z -> x,y,z}", "Sphere|Ball{x,y,z,r}", "Cylinder|Cyl{x,y,z,r,h}|r - radius|h - height", "Pyrimid|Pyr{x,y,z,s,h}|s - side|h - height", "PolygonColumn|Poly{??}" };
	/**
	 * Built once at class load with 54 slots (six rows of nine), which needs the server running.
	 * getElementsInv returns this same instance to every caller.
	 */
	private static Inventory INV_ELEMENTS = Bukkit.createInventory(null, 54);
	static
	{
		elementLines[0] = new String[] { "§a■■■§0■■", "§a■■■■■", "§a■■■■■", "§a■■■■■", "§0■§a■■■■" };
		elementLines[1] = new String[] { "§3■■■§0■■", "§3■§a■■§3■■", "§3■§a■■§3■■", "§3■§a■■§3■■", "§0■§3■■■■" };
		elementLines[2] = new String[] { "§a■■■§0■■", "§a■§c■■§3■■", "§a■§c■■§3■■", "§a■§c■■§3■■", "§0■§3■■■■" };
		elementLines[3] = new String[] { "§3■■■§0■■", "§3■§c■■§a■■", "§3■§c■■§a■■", "§3■§c■■§a■■", "§0■§a■■■■" };
		elementLines[4] = new String[] { "§a■■■§0■■", "§a■§c■■§a■■", "§a■§c■■§a■■", "§a■§c■■§a■■", "§0■§a■■■■" };
		for (int i = 0; i < 5; i ++)
		{
			ItemStack is = new ItemStack(Material.MAP, 1);
			ItemMeta meta = is.getItemMeta();
			meta.setDisplayName("§r§7" + names[i]);
			meta.setLore(Lists.newArrayList(elementLines[i]));
			is.setItemMeta(meta);
			// Slots 2+i, 11+i and 29+i place the five items in rows one, two and four at columns 2
			// to 6, leaving row three empty.
			INV_ELEMENTS.setItem(2 + i, is);
			
			is = new ItemStack(Material.BOOK, 1);
			meta = is.getItemMeta();
			meta.setDisplayName("§r§7" + names[i]);
			// Each comma gets color codes around it, so "U,+,&" becomes "U§7,§f+§7,§f&".
			meta.setLore(Lists.newArrayList(new String[] { "§7Signs: §f" + signs[i].replaceAll(",", "§7,§f") }));
			is.setItemMeta(meta);
			INV_ELEMENTS.setItem(11 + i, is);
			
			is = new ItemStack(Material.MAP);
			meta = is.getItemMeta();
			// Text before the first "|" is the item name and the rest splits into lore lines. The
			// cylinder entry gives the name "Cylinder" and the lore "Cyl{x,y,z,r,h}", "r -
			// radius", "h - height". An entry with no "|" would throw here at class load.
			meta.setDisplayName("§r§7" + shapes[i].substring(0, shapes[i].indexOf("|")));
			String[] data = shapes[i].substring(shapes[i].indexOf("|") + 1).split("\\|");
			meta.setLore(Lists.newArrayList(data));
			is.setItemMeta(meta);
			INV_ELEMENTS.setItem(29 + i, is);
		}
	}
	public static Inventory getElementsInv() { return(INV_ELEMENTS); }

	public static class HelpPage
	{
		private String title;
		public void setTitle(String title) { this.title = title; }
		
		/**
		 * When set, search uses a full-string regex match instead of title equality.
		 */
		private String regex = null;
		public void setRegex(String regex) { this.regex = regex; }
		
		private boolean hidden = false;
		public boolean isHidden() { return(hidden); }
		public void setHidden(boolean val) { hidden = val; }
		
		protected ArrayList<String> lines;
		
		public HelpPage(String title)
		{
			this.title = title;
			lines = new ArrayList<String>();
		}
		public HelpPage(String title, String... lines)
		{
			this.title = title;
			this.lines = Lists.newArrayList(lines);
		}
		/**
		 * Copies the given list; the varargs constructor above builds a new list from its array.
		 */
		public HelpPage(String title, ArrayList<String> lines)
		{
			this.title = title;
			this.lines = new ArrayList<String>(lines);
		}
		/**
		 * Returns the live list, so changes made by callers alter what showTo prints.
		 */
		public ArrayList<String> getLines()
		{
			return(lines);
		}
		
		public void showTo(CommandSender target)
		{
			target.sendMessage("§6===== §fZureHelp: " + title + " §6======");
			if (lines != null && lines.size() > 0)
			{
				for (String line : lines)
					target.sendMessage("§f" + line);
			}
			else
				target.sendMessage("§7This help page is empty.");
			target.sendMessage("§6=====================================");
		}
		
		/**
		 * The parameter shadows the field. It is the searched text, and this.title is compared
		 * case-insensitively only when no regex is set.
		 */
		public boolean matchesForSearch(String title)
		{
			if (title == null)
				return(false);
			else if (regex != null)
				return(title.matches(regex));
			else
				return(title.equalsIgnoreCase(this.title));
		}
	}
}
