/*
 * Static checks that compare the byte access level a zone's attributes report for a player against
 * fixed ranks, where higher numbers mean more access.
 */
package hu.welrera.zone;

import hu.welrera.player.PlayerID;

/**
 * <p>
 * contains various access level descriptors for a {@link PlayerID}
 * </p>
 */
public final class Access
{
	/**
	 * Positive levels count as allowed, negative ones as denied, and NOT_SET (0) as neither. For
	 * example, MEMBER (2) passes isMember and isAllowed but not isOwner.
	 */
	public static final byte OWNER = 3, MEMBER = 2, GLOBALLY_ALLOWED = 1, NOT_SET = 0, GLOBALLY_DENIED = -1, DENIED = -2;
	
	public static boolean isOwner(PlayerID id, ZoneAttributes data)
	{
		if(data.getAccessLevel(id) >= Access.OWNER) return true;
		return false;
	}
	
	public static boolean isMember(PlayerID id, ZoneAttributes data)
	{
		if(data.getAccessLevel(id) >= Access.MEMBER) return true;
		return false;
	}
	
	public static boolean isAllowed(PlayerID id, ZoneAttributes data)
	{
		if(data.getAccessLevel(id) > 0) return true;
		return false;
	}
	
	public static boolean isDenied(PlayerID id, ZoneAttributes data)
	{
		if(data.getAccessLevel(id) < 0) return true;
		return false;
	}
}
