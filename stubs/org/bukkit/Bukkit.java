package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

// Stands in for the Bukkit API: the static front of the stand-in Server.
public final class Bukkit {
	public static Server getServer() {
		return new Server();
	}

	public static ConsoleCommandSender getConsoleSender() {
		return Server.console;
	}

	public static Player getPlayer(String name) {
		return Server.players.get(name.toLowerCase());
	}

	public static Collection<Player> getOnlinePlayers() {
		return Server.players.values();
	}
}
