/*
 * Checked exception whose message has '&' color codes translated, unless the two-argument
 * constructor is told not to.
 */
package me.Weldedex.ifeature;

import org.bukkit.ChatColor;

public class ItemFeatureException extends Exception {
	private static final long serialVersionUID = -2387005676598668099L;

	public ItemFeatureException(String message, boolean translateColors) {
		super(translateColors ? ChatColor.translateAlternateColorCodes('&', message) : message);
	}

	public ItemFeatureException(String message) {
		this(message, true);
	}
}
