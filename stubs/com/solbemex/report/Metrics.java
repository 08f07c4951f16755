package com.solbemex.report;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

// Stands in for the Metrics class of a statistics service whose server can't be reached here: it sends nothing.
public class Metrics {
	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public void start() {
	}
}
