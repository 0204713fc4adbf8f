// Stand-in for the server's API (see README.md): the registered listeners.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandlerList {
	/**
	 * The listeners that PluginManager.registerEvents registered, in order.
	 */
	public static final List<Listener> registered = new CopyOnWriteArrayList<Listener>();

	public static void unregisterAll(Listener listener) {
		registered.remove(listener);
	}
}
