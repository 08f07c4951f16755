package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

// Stands in for the Bukkit API: an online player, whose UUID is derived from the name.
public class Player extends CommandSender {
	public Player(String name, boolean op) {
		super(name, op);
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(getName().getBytes());
	}

	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		sendMessage("title: " + title + " | " + subtitle);
	}
}
