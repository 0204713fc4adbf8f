/*
 * Defines a sword enchantment with levels 1 to 5. On each interact event whose item carries it, it
 * tells the player that item's level.
 */
package me.Weldedex.example;

import me.Weldedex.ifeature.CustomEnchantment;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class Keen extends CustomEnchantment {// An example feature: a sword enchantment that tells its level on a right-click.
	@Override
	public boolean isValid(ItemStack stack) {
		// Matches by the material's enum name, so DIAMOND_SWORD qualifies while STICK does not.
		return stack.getType().name().endsWith("_SWORD");
	}

	@Override
	public boolean isValidLevel(int level) {
		return level >= 1 && level <= 5;
	}

	@Override
	public int[] getSuggestedLevels() {
		return null;// defaultLevels, 1 to 5
	}

	@Override
	public String getName() {
		return "Keen";
	}

	@Override
	public String getDescription() {
		return "&7A sword's edge, &fI&7 to &fV&7.";
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		if (isOn(event.getItem()))
			event.getPlayer().sendMessage(t("&7This sword is &fKeen " + getLevel(event.getItem()) + "&7."));
	}
}
