// Stand-in for the server's API (see README.md): the items the example and the console use.
package org.bukkit;

public enum Material {
	AIR, STICK, DIAMOND_SWORD
}
