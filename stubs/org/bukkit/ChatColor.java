package org.bukkit;

import java.util.regex.Pattern;

// Stands in for the Bukkit API: the chat colours the plug-in uses.
public enum ChatColor {
	DARK_BLUE('1'), AQUA('b'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(Pattern.quote("" + altColorChar) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
	}
}
