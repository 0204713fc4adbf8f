// Stand-in for the server's API (see README.md): only what the plugin and the console call.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
