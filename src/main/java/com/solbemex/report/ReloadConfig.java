/*
 * Handles /repreload: a player or the console holding the reload permission re-reads the config
 * through the static Main.plugin handle, which Main sets in onEnable before registering this
 * executor.
 */
package com.solbemex.report;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

@SuppressWarnings("deprecation")
public class ReloadConfig implements Listener,CommandExecutor {
	

	
     public boolean onCommand(CommandSender sender, Command cmd, String commandlabel, String[] args) {
         if((cmd.getName().equalsIgnoreCase("repreload"))&&((sender instanceof Player)||(sender instanceof ConsoleCommandSender)) ){
        	 if(sender.hasPermission("spycraft.reporting.reload")){
                	 // Messages fetched with getConfig() at use pick up the change, but Main's
                	 // MySQL fields were fixed when the plugin was built.
                	 Main.plugin.reloadConfig();
                 	 sender.sendMessage(Main.plugin.prefix+ChatColor.RED+"If you enabled/ disabled the mysql support, you have to use the /reload command.");
                     sender.sendMessage(Main.plugin.prefix+ChatColor.translateAlternateColorCodes('&',Main.plugin.getConfig().getString("messages.config_reloaded")));
                     return true;
        	 }
         }
         // Returning false without a reload means Bukkit also prints the usage line.
         return false;
     }
}
