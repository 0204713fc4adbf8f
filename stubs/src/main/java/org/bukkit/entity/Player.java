// Stand-in for the server's API (see README.md): the one player of the console, an operator at start.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op = true;

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	@Override
	public boolean hasPermission(String permission) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		Server.print("player", message);
	}
}
