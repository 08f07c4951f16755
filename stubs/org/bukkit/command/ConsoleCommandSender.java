package org.bukkit.command;

// Stands in for the Bukkit API: the server's console, which holds every permission.
public class ConsoleCommandSender extends CommandSender {
	public ConsoleCommandSender() {
		super("console", true);
	}
}
