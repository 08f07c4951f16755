package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

// Stands in for a Minecraft server: the players named as arguments are online (op:NAME is an operator);
// each input line, "<sender> <command> [args...]", runs a command; at the end, due tasks run, then onDisable.
public class Server {
	static final Map<String, Player> players = new LinkedHashMap<>();
	static final ConsoleCommandSender console = new ConsoleCommandSender();
	private static JavaPlugin plugin;

	public BukkitScheduler getScheduler() {
		return new BukkitScheduler();
	}

	public static void main(String[] args) throws Exception {
		start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			run(line);
		}
		BukkitScheduler.tasks.shutdown();
		BukkitScheduler.tasks.awaitTermination(1, TimeUnit.MINUTES);
		plugin.onDisable();
	}

	public static void start(String... names) throws ReflectiveOperationException {
		players.clear();
		for (String name : names) {
			boolean op = name.startsWith("op:");
			name = name.substring(op ? 3 : 0);
			players.put(name.toLowerCase(), new Player(name, op));
		}
		plugin = (JavaPlugin) Class.forName(new PluginDescriptionFile().getString("main")).getConstructor().newInstance();
		plugin.onEnable();
	}

	public static synchronized void run(String line) {
		try {
			String[] words = line.trim().split(" +");
			CommandSender sender = words[0].equals("console") ? console : players.get(words[0].toLowerCase());
			Command command = plugin.getCommand(words[1]);
			CommandExecutor executor = command.executor != null ? command.executor : plugin;
			// Unlike Bukkit, this stub checks no permission from plugin.yml before the executor
			// runs, and on false it sends the usage as it stands, without replacing <command> or
			// splitting it into lines.
			if (!executor.onCommand(sender, command, words[1], Arrays.copyOfRange(words, 2, words.length))) {
				sender.sendMessage(command.usage);
			}
		} catch (RuntimeException e) {
			System.out.println("Error in \"" + line + "\": " + e);
		}
	}
}
