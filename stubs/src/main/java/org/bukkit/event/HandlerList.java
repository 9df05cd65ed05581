/* Stand-in for the Bukkit API, not the real one: the handler list an event class declares. */
package org.bukkit.event;

public class HandlerList {
}
