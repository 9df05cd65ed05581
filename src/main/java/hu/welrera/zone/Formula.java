/*
 * Wraps a region formula string and parses it lazily into a ZoneRegion, which is cached until
 * clearBuffer. A formula without braces goes straight to the registered parsers, and the first
 * non-null result wins. A formula with braces is split into brace-delimited sets joined by
 * relation words, and two or more sets are combined into a ZoneRegionSet by applying each relation
 * in turn.
 */
package hu.welrera.zone;

import hu.welrera.ZureZones;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public final class Formula
{
	String formula;
	ZoneRegion zr = null;
	
	private Formula(@Nonnull String value)
	{
		this.formula = value;
	}
	public static Formula fromString(String string)
	{
		return (string != null ? new Formula(string) : null);
	}
	
	public ZoneRegion toRegion()
	{
		// Parsing happens only once per instance; a formula that fails to parse leaves the cache
		// null, so it is parsed again on every call.
		if(zr != null) return zr;
		zr = loadRegion(formula);
		return zr;
	}
	
	protected static ZoneRegion loadRegion(String formula)
	{
        ZureZones.getInstance().getLogger().debug("§bFormula initialization...");
		ZureZones.getInstance().getLogger().debug("§7Formula: §f" + formula);
		ZoneRegion zr = null;
		
		// A formula needs both brace characters to take the complex path. An optional COMPLEX{...}
		// wrapper is stripped first, and an empty split yields null.
		if(formula.contains("{") && formula.contains("}"))
		{
			Matcher complex = COMPLEX_PATTERN.matcher(formula);
			if(complex.matches())
			{ formula = complex.group(1); }
			
			FormulaSpliter split = FormulaSpliter.split(formula);
			
			if(split._sets.size() > 0)
			{
				if(split._sets.size() > 1)
				{
					ZureZones.getInstance().getLogger().debug("§7This formula is complex!");
					ZoneRegionSet set = new ZoneRegionSet((String)null);
					{
						// The first set seeds the result, and set i is joined with relation i-1. A
						// set or relation that fails to parse is logged and skipped, and the set
						// is still returned.
						zr = parseFormulaElement(split._sets.get(0));
						set.regions.add(zr);
						if(split._sets.size() > 1)
						{
							Byte sr;
							for(int i = 1; i < split._sets.size(); i++)
							{
								zr = parseFormulaElement(split._sets.get(i));
								sr = ZoneRegionSet.SetRelations.parseID(split._rels.get(i - 1));
								if(zr != null && sr != null)
								{ set.expandFormula(zr, sr); }
								else
								{
									if(zr == null)
									{ ZureZones.getInstance().getLogger().logError("Invalid region formula: \"§e" + split._sets.get(i) + "§c\""); }
									else
									{ ZureZones.getInstance().getLogger().logError("Invalid set relation: \"§e" + split._rels.get(i - 1) + "§c\""); }
								}
							}
						}
						// Here zr holds only the last parsed element, which the message uses for
						// its type name.
						ZureZones.getInstance().getLogger().debug("§aComplex formula is ready!" + (zr != null ? "§r - stored (" + zr.getClass().getSimpleName() + ")" : ""));
						return set;
					}
				}
				else
				{ return parseFormulaElement(split._sets.get(0)); }
			}
			else
			{ return null; }
		}
		else
		{
			ZureZones.getInstance().getLogger().debug("§7It is primitive!");
			return parseFormulaElement(formula);
		}
	}
	
	/**
	 * Case-insensitive and tolerant of surrounding whitespace. The greedy group runs to the last
	 * closing brace, so nested braces stay inside it.
	 */
	private static final Pattern COMPLEX_PATTERN = Pattern.compile("[\\s]*COMPLEX\\{(.*)\\}[\\s]*", Pattern.CASE_INSENSITIVE);
	public Tile getTile()
	{
        ZureZones.getInstance().getLogger().debug("§bFormula.getTile()");
		if(zr == null) toRegion();
		return zr != null ? zr.toTile() : null;
	}
	
	/**
	 * Built like any other formula and parsed only on first use, so they depend on some registered
	 * parser accepting these strings.
	 */
	public static final Formula Nothing = Formula.fromString("#nothing");
	public static final Formula Everything = Formula.fromString("#everything");
	
	@Override
	public String toString() {
		return formula;
	}
	
	static boolean registerParser(@Nonnull FormulaParser parser)
	{
		// Duplicates are detected through the parser's equals, which defaults to identity.
		if(!parsers.contains(parser))
		{
			parsers.add(parser);
			return true;
		}
		else
		return false;
	}
	
	private static ArrayList<FormulaParser> parsers = new ArrayList<FormulaParser>();
	
	/**
	 * Order matters, because parseFormulaElement stops at the first parser that returns a region,
	 * so the Cuboid parser is tried first.
	 */
	static
	{
		parsers.add(ZoneRegion.Cuboid.FormulaParser);
		parsers.add(ZoneRegion.Global.FormulaParser);
		parsers.add(ZoneRegion.Sphere.FormulaParser);
		parsers.add(ZoneRegion.Cylinder.FormulaParser);
		parsers.add(ZoneRegion.Pyramid.FormulaParser);
	}
	
	public static abstract class FormulaParser
	{
		public abstract ZoneRegion parse(String formula);
	}
	
	protected static ZoneRegion parseFormulaElement(String formula)
	{
		if(formula == null) throw new NullPointerException("Cannot parse formula elements from null.");
		
		ZoneRegion zr = null;
		ZureZones.getInstance().getLogger().debug("Parsers: " + parsers.size());
		for(FormulaParser parser : parsers)
		{
			zr = parser.parse(formula);
			if(zr != null) break;
		}
		
		return zr;
	}
	
	protected static final class FormulaSpliter
	{
		private FormulaSpliter()
		{ }
		
		private ArrayList<String> _sets = null, _rels = null;
		
		public ArrayList<String> getSets() { return _sets; }
		public ArrayList<String> getRelations() { return _rels; }
		
		
		protected void _split(@Nonnull String formula)
		{
			_sets = new ArrayList<>();
			_rels = new ArrayList<>();
			split(formula, _sets, _rels);
		}
		
		public static FormulaSpliter split(String formula)
		{
			FormulaSpliter spliter = new FormulaSpliter();
			spliter._split(formula);
		    return spliter;
		}
		
		/**
		 * Each pass finds the first brace and its matching close while tracking nesting depth. It
		 * then moves the non-space word before the brace onto the set and keeps the rest of the
		 * prefix as the relation. For "a{1} U b{2}" the first pass yields set "a{1}" with relation
		 * "" and leaves " U b{2}"; the second pass yields "b{2}" with relation "U". Text after the
		 * last closed set is dropped.
		 */
		public static void split(String formula, ArrayList<String> sets, ArrayList<String> rels)
		{
			if(sets != null && rels != null)
			{
				sets.clear();
				rels.clear();
				while(formula.contains("{") && formula.contains("}"))
				{
					int index1 = formula.indexOf("{"), index2 = 0, depth = 0;
					for(int i = index1 + 1; i < formula.length(); i++)
					{
						if(formula.charAt(i) == '{') depth++;
						else if(formula.charAt(i) == '}')
						{
							if(depth > 0) depth--;
							else
							{
								index2 = i;
								break;
							}
						}
					}
					// An opening brace that no later brace closes ends the split.
					if(index2 == 0) break;
					
					String before = formula.substring(0, index1), after = formula.substring(index1, index2 + 1);
					
					int i = before.length() - 1;
					while(i >= 0 && before.charAt(i) != ' ')
					{
						after = before.charAt(i) + after;
						before = before.substring(0, before.length() - 1);
						i--;
					}
					sets.add(after);
					rels.add(before.trim());
					formula = formula.substring(index2 + 1);
				}
				// The first relation is only the text before the first set, so removing it leaves
				// rels[k] as the relation between sets[k] and sets[k+1].
				if(rels.size() > 0) rels.remove(0);
			}
			else throw new NullPointerException("Lists in split(String, ArrayList<String>, ArrayList<String>) method must be already initialized!");
		}
	}
	
	public void clearBuffer()
	{ zr = null; }
	
	public String toStringDisplay()
	{
		// Only operators with a space on each side are replaced, by the set union, set
		// intersection and asterisk-operator symbols.
		return this.toString().replace(" U ", " \u22C3 ").replace(" n ", " \u22C2 ").replace(" * ", " \u2217 ");
	}
}
