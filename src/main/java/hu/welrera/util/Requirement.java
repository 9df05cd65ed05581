/*
 * Defines checks on a target within a zone, each with a text form from toOutputString.
 * PlayerRequirement narrows the target to a Player, and its subclasses test either the player's
 * name or the player's access level in the zone, read from the zone's attributes by player id.
 */
package hu.welrera.util;

import hu.welrera.player.PlayerID;
import hu.welrera.zone.Access;
import hu.welrera.zone.Zone;

import org.bukkit.entity.Player;

/**
 * A check of a target inside a zone, plus a text form of that check through toOutputString.
 */
public abstract class Requirement {
	protected Object data;
	/** 
	 * Returns with the result of a check about the given object meeting the requirement.
	 * 
	 * @param target
	 * @param zone
	 */
	public abstract boolean meets(Object target, Zone zone);
	/**
	 * Outputs with the requirement content, that is the data how the object will be interpreted in order to get checked if it meets or not.
	 */
	public abstract String toOutputString();
	
	
	
	
	
	
	/** Requirement which expects the target object to be a player */
	public static abstract class PlayerRequirement extends Requirement{
		
		/**
		 * Built only through nameIs, for an exact match ignoring case, or nameIsLike, for a
		 * regular expression that must match the whole name as String.matches requires.
		 */
		public static class NameRequirement extends PlayerRequirement{
			private boolean regex; private String text;
			private NameRequirement(boolean regex, String text){
				this.regex = regex;
				this.text = text;
			}
			public static NameRequirement nameIs(String name){ return new NameRequirement(false, name); }
			public static NameRequirement nameIsLike(String regex){ return new NameRequirement(true, regex); }
			
			@Override public boolean meets(Player player, Zone zone) {
				return regex? player.getName().matches(text) : player.getName().equalsIgnoreCase(text);
			}

			/**
			 * Gives "name=" for an exact match or "name~" for a pattern, then the text, so
			 * nameIsLike("a.*") prints "name~a.*".
			 */
			@Override public String toOutputString() {
				return new StringBuilder("name")
					.append(regex ? "~" : "=")
					.append(text)
				.toString();
			}
		}
		
		/**
		 * Compares the player's access level in the zone with level: when min is true the level
		 * must be at least it, otherwise at most it, both bounds inclusive.
		 */
		public static class AccessRequirement extends PlayerRequirement{
			byte level; boolean min;
			/**
			 * Leaves level and min at zero and false for BETWEEN, which sets its own fields and
			 * overrides meets and toOutputString, so min is not consulted.
			 */
			protected AccessRequirement(){ }
			public AccessRequirement(byte level, boolean min){
				this.level = level; 
				this.min = min;
			}
			
			public static final AccessRequirement OWNER = new AccessRequirement(Access.OWNER, true);
			public static final AccessRequirement DENIED = new AccessRequirement(Access.DENIED, false);
			public static final AccessRequirement MIN_MEMBER = new AccessRequirement(Access.MEMBER, true);
			public static final AccessRequirement MIN_GLOBALLY_ALLOWED = new AccessRequirement(Access.GLOBALLY_ALLOWED, true);
			public static final AccessRequirement MIN_NOT_SET = new AccessRequirement(Access.NOT_SET, true);
			public static final AccessRequirement MIN_GLOBALLY_DENIED = new AccessRequirement(Access.GLOBALLY_DENIED, true);
			
			public static final AccessRequirement MAX_MEMBER = new AccessRequirement(Access.MEMBER, false);
			public static final AccessRequirement MAX_GLOBALLY_ALLOWED = new AccessRequirement(Access.GLOBALLY_ALLOWED, false);
			public static final AccessRequirement MAX_NOT_SET = new AccessRequirement(Access.NOT_SET, false);
			public static final AccessRequirement MAX_GLOBALLY_DENIED = new AccessRequirement(Access.GLOBALLY_DENIED, false);
			
			/**
			 * Inclusive range: BETWEEN(from, to) meets when from <= level <= to, and if from is
			 * greater than to no level passes.
			 */
			public static AccessRequirement BETWEEN(byte from, byte to){ return new BETWEEN(from, to); }  
			private static class BETWEEN extends AccessRequirement{
				byte to;
				protected BETWEEN(byte from, byte to) {
					level = from; this.to = to;
				}
				
				@Override public boolean meets(Player player, Zone zone) {
					Byte b = zone.getAttributes().getAccessLevel(PlayerID.get(player));
					if(b >= level && b <= to) return true;
					return false;
				}
				@Override public int hashCode() { return level + to*100; }
				@Override public String toOutputString() { return new StringBuilder("a:").append(Byte.toString(level)).append('-').append(Byte.toString(to)).toString(); }
			}
			
			@Override public boolean meets(Player player, Zone zone) {
				return min? 
					zone.getAttributes().getAccessLevel(PlayerID.get(player)) >= level 
					: 
					zone.getAttributes().getAccessLevel(PlayerID.get(player)) <= level;
			}

			/**
			 * Prints "a:", then "min" or "max", then the level, so a max requirement at level 2
			 * reads "a:max2".
			 */
			@Override public String toOutputString() {
				return new StringBuilder("a:").append(min ? "min" : "max")
						.append(Byte.toString(level))
				.toString();
			}
		}
		/**
		 * A target that is not a Player, null included, fails without reaching the player check.
		 */
		@Override public final boolean meets(Object o, Zone z) {
			return (o instanceof Player) ? meets((Player) o, z) : false;
		}
		public abstract boolean meets(Player player, Zone zone);
	}
	
	
	

}
