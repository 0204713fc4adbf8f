// Stand-in for the server's API (see README.md): a command declared in plugin.yml, run as a server runs it.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
	private final JavaPlugin owner;
	private final String permission;
	private String usage = "";
	private String permissionMessage;

	public PluginCommand(JavaPlugin owner, String permission) {
		this.owner = owner;
		this.permission = permission;
	}

	public Command setUsage(String usage) {
		this.usage = usage;
		return this;
	}

	public String getUsage() {
		return usage;
	}

	public Command setPermissionMessage(String permissionMessage) {
		this.permissionMessage = permissionMessage;
		return this;
	}

	public void execute(CommandSender sender, String label, String[] args) {
		if (permission != null && !sender.hasPermission(permission)) {
			// A null permission message sends nothing here; Bukkit then sends a default refusal,
			// and only an empty message stays silent.
			if (permissionMessage != null)
				sender.sendMessage(permissionMessage);
		} else if (!owner.onCommand(sender, this, label, args))
			sender.sendMessage(usage);
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return owner.onTabComplete(sender, this, alias, args);
	}
}
