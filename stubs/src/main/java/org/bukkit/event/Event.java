// Stand-in for the server's API (see README.md): what PluginManager.callEvent hands on.
package org.bukkit.event;

public abstract class Event {
}
