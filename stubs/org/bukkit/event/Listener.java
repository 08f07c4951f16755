package org.bukkit.event;

// Stands in for the Bukkit API: marks a class that listens for events.
public interface Listener {
}
