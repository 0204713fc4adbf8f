// Stand-in for the server's API (see README.md): the type the plugin's onCommand takes.
package org.bukkit.command;

public abstract class Command {
}
