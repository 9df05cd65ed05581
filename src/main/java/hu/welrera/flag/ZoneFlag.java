package hu.welrera.flag;

import hu.welrera.utils.Tag;
import hu.welrera.zone.ZoneAttributes;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public interface ZoneFlag
{
	/**
	 * @return The name of the flag
	 */
	public String getName();

	/**
	 * Base for flags that evaluate tag key/value pairs. A key is either a bare statement or a
	 * "property=value" pair.
	 */
	public abstract static class Craft implements ZoneFlag
	{
		/**
		 * Evaluates a default statement like "do" or "exit" or "end".
		 * @param statement
		 * @param zoneData
		 * @param event
		 * @return null if statement was not evaluated
		 */
		private Boolean evaluateDefaultStatement(String statement, ZoneAttributes zoneData, Event event)
		{
			// Case-insensitive. Only these four words return TRUE. Any other word gives null, so
			// the executor gets its turn.
			if (statement.equalsIgnoreCase("do") ||
					statement.equalsIgnoreCase("default") ||
					statement.equalsIgnoreCase("exit") ||
					statement.equalsIgnoreCase("end"))
				return Boolean.TRUE;
			else
				getPlayer(event); //TODO Remove
			//TODO Add more default statements here
			return null;
		}

		/**
		 * Evaluate a default property like "event" to check which event is being run.
		 * @param property
		 * @param value
		 * @param invert
		 * @param zoneData
		 * @param event 
		 * @return null if property was not evaluated
		 */
		private Boolean evaluateDefaultProperty(String property, String value, boolean invert, ZoneAttributes zoneData, Event event)
		{
			if (property.equalsIgnoreCase("event"))
			{
				String name = event.getEventName();
				// Strips a leading "Block" and a trailing "Event". For example "BlockBreakEvent"
				// becomes "Break" and "PlayerMoveEvent" becomes "PlayerMove". The result is
				// compared to the value ignoring case.
				if (name.startsWith("Block")) name = name.substring(5);
				if (name.endsWith("Event")) name = name.substring(0, name.length()-5);
				
				if (name.equalsIgnoreCase(value) != invert) return Boolean.TRUE;
				
				// Any other event name gives FALSE, or the matching one when inverted, so an
				// "event" property is always decided here and never reaches the executor.
				return Boolean.FALSE;
			}
			
			//TODO Add more default properties here
			
			return null;
		}
		
		/**
		 * Evaluates a given property/statement pair
		 * @param statement
		 * @param zoneData
		 * @param event
		 * @param over Object to override the evaluations
		 * @return null when this statement should not effect the do states.
		 */
		private Boolean evaluateStatement(String statement, ZoneAttributes zoneData, Event event, EventTagExecutor over)
		{
			// Splits at the first "=". For example "!event = Break" gives prop "event", invert
			// true and val "Break".
			if (statement.contains("="))
			{
				int i = statement.indexOf("=");
				String prop = statement.substring(0, i).trim();
				
				boolean invert = prop.startsWith("!");
				if (invert) prop = prop.substring(1).trim();
				
				String val = statement.substring(i+1).trim();
				
				Boolean exit;
				// Defaults are tried first. over is called only when they return null, and it must
				// be non-null at that point.
				if ((exit = evaluateDefaultProperty(prop, val, invert, zoneData, event)) != null) return exit;
				if ((exit = over.evalProperty(prop,val,invert,zoneData,event)) != null) return exit;
				return null;
			} else
			{
				Boolean exit;
				if ((exit = evaluateDefaultStatement(statement, zoneData, event)) != null) return exit;
				if ((exit = over.evalStatement(statement,zoneData,event)) != null) return exit;
				return null;
			}
		}
		
		/**
		 * Default Do-action handling
		 * @param zoneData
		 * @param e
		 * @param statement
		 * @param action
		 * @return default return value to internally set the VAL variable
		 */
		private boolean doDefaultAction(ZoneAttributes zoneData, Event e, String statement, String action)
		{
			// For "allow" the result is false under a "do" key and true under any other key.
			if (action.equalsIgnoreCase("allow"))
				return statement.equalsIgnoreCase("do") ? false:true;
			if (action.equalsIgnoreCase("deny") || action.equalsIgnoreCase("cancel"))
			{
				// Events that are not Cancellable are left untouched, but the result is still
				// true.
				if (e instanceof Cancellable) ((Cancellable)e).setCancelled(true);
				return true;
			}
			return false;
		}
	
		public static Player getPlayer(Event e)
		{
			// Reflectively calls a public method, inherited ones included, whose return type is
			// exactly Player. getMethods has no fixed order, so with several candidates the one
			// chosen is not fixed. Methods that need arguments fail on invoke and are skipped.
			// Returns null if no call succeeds.
			for (Method m : e.getClass().getMethods())
			{
				if (m.getReturnType().equals(Player.class))
				{
					m.setAccessible(true);
					try {
						return (Player) m.invoke(e);
					} catch (Throwable e1) { }
				}
			}
			return null;
		}
		
		protected final boolean processTag(EventTagExecutor over, ZoneAttributes zoneData, Tag tag, Event event)
		{
			// If the key holds, the tag's value is run as the default action and its result is
			// discarded. A key that does not hold or is undecided yields false.
			Boolean exit = evaluateStatement(tag.getKey(), zoneData, event, over);
			if (exit != null && exit.booleanValue())
				doDefaultAction(zoneData, event, tag.getKey(), tag.getValue());
			return exit != null ? exit.booleanValue() : false; 
		}
		
	}
	
	public static interface EventTagExecutor
	{
		/**
		 * Evaluates a given property/statement pair
		 * @param property The property part of the statement
		 * @param value The value part of the statement
		 * @param invert If the statement should be inverted ({@code !}-prefix)
		 * @param zoneData The Zone's Data
		 * @param event The triggered event
		 * @return null when this statement should not effect the do states.
		 */
		public Boolean evalProperty(String property, String value, boolean invert, ZoneAttributes zoneData, Event event);
	
		/**
		 * Evaluates a given property/statement pair
		 * @param statement The statement which should be evaluated
		 * @param zoneData The Zone's Data
		 * @param event The triggered event
		 * @return null when this statement should not effect the do states.
		 */
		public Boolean evalStatement(String statement, ZoneAttributes zoneData, Event event);
	
		/**
		 * '<code>Do=value</code>' type tags
		 * @param action Value the tag is set to. Which action to take by default
		 * @param tag The REAL Tag
		 * @param zoneData The Zone's DAta
		 * @param event The triggered event
		 * @return The value to which the internal Do action is set to
		 */
		public Boolean doTagAction(String action, Tag tag, ZoneAttributes zoneData, Event event);
	}
	
	/**
	 * act(o) computes the requirements first, then passes them to act(boolean, Object).
	 */
	public static abstract class FlagElement
	{
		public abstract boolean passesRequirements(Object o);
		public abstract boolean act(boolean requirements, Object o );
		public boolean act(Object o) {
			return this.act( passesRequirements(o), o );
		}
	}
	
	public static class FlagElementSet extends FlagElement
	{
		public ArrayList<FlagElement> elements = null;
		
		@Override
		public boolean act(Object o)
		{
			// Stops at the first element whose act returns true. A null list or null entries are
			// skipped, and an empty set gives false.
			if (elements != null)
				for (FlagElement e : elements)
					if (e != null)
						if (e.act(o))
							return true;
			return false;
		}
		
		@Override
		@Deprecated
		public boolean passesRequirements(Object o) {
			// Unlike act, this needs a non-null list with non-null entries.
			for (FlagElement e : elements)	if (e.passesRequirements(o)) return true;
			return false;
		}

		@Override
		@Deprecated
		public boolean act(boolean requirements, Object o) {
			// Delegates to act(o), which checks each element's own requirements again.
			if (requirements) return act(o);
			return false;
		}
	}
	
	public void addSaveData(Tag.Data data, ZoneAttributes zone);
	public void loadData(ZoneAttributes zone, Tag data);
	public boolean hasValue(ZoneAttributes z);
	public boolean modifyZoneFlag(ZoneAttributes data, CommandSender sender, String[] args);
	
	/**
	 * Used for matching args for modifyZoneFlag.
	 * @param string
	 * @return Whether the flag should be modified.
	 */
	public boolean matchName(String string);
}
