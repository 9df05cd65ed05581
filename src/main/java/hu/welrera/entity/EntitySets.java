/*
 * Turns user text into an EntitySet, trying EntityGroup names before single entity types, and
 * reports invalid input to a Channel together with the accepted words.
 */
package hu.welrera.entity;

import hu.welrera.utils.Channel;

import org.bukkit.entity.EntityType;

public class EntitySets
{
	public static EntitySet parseSet(String string)
	{
		EntityGroup group = EntityGroup.parseGroup(string);
		if (group != null)
		{
			return group;
		}

		// Group names win, so "living" gives LIVING; otherwise "pig zombie" becomes PIG_ZOMBIE
		// here, matched case-insensitively, and unknown text yields null.
		for (EntityType type : EntityType.values())
		{
			string = string.replace(" ", "_");
			if (type.name().equalsIgnoreCase(string))
				return new EntitySet.TypeSet(type);
		}

		return null;
	}
	
	public static void informInvalidTag(Channel channel, String tag)
	{
		channel.send("§7Invalid type flag: " + tag);
		listValidValues(channel);
	}
	
	public static void listValidValues(Channel channel)
	{
		String valids = "§7Valid type flags: ";
		// Only group names are listed; entity types appear as the single placeholder at the end.
		for (EntityGroup group : EntityGroup.values())
		{
			valids += "§2" + group.name().toLowerCase() + "§7, ";
		}
		channel.send(valids + "§8<§7§oentityType§8>");
	}
}
