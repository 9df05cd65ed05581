/* Stand-in for the Bukkit API, not the real one: finds listeners' @EventHandler methods and calls them with events. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private record Handler(Listener listener, Method method, EventHandler annotation) {}

	private final List<Handler> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			EventHandler annotation = m.getAnnotation(EventHandler.class);
			if (annotation != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				m.setAccessible(true);
				handlers.add(new Handler(listener, m, annotation));
			}
		}
	}

	/** Handlers whose parameter accepts the event run in priority order; one that throws does not stop the others. */
	public void callEvent(Event event) {
		List<Handler> matching = new ArrayList<>();
		for (Handler h : handlers)
			if (h.method.getParameterTypes()[0].isInstance(event))
				matching.add(h);
		matching.sort(Comparator.comparing(h -> h.annotation.priority()));
		for (Handler h : matching) {
			if (h.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())
				continue;
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException e) {
				Bukkit.getConsoleSender().sendMessage("Could not pass " + event.getEventName() + " to " + h.listener.getClass().getName() + ": " + e.getCause());
				e.getCause().printStackTrace(System.out);
			} catch (IllegalAccessException e) {
				e.printStackTrace(System.out);
			}
		}
	}
}
