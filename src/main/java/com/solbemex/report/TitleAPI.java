package com.solbemex.report;

import org.bukkit.entity.Player;

public class TitleAPI
{
	// Shows the title and subtitle to the player, fading in, staying and fading out for the given ticks.
	public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
		player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
	}
}
