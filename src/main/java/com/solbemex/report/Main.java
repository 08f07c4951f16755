/*
 * Bukkit plugin that lets a player or the console report an online player with a reason,
 * optionally saving each report to a MySQL table and alerting staff by title and chat. onEnable
 * saves the default config, schedules a one-off update check, creates the table when MySQL is on,
 * starts metrics and hands /repreload to ReloadConfig. The MySQL settings are read into fields
 * when the plugin object is built, so a later config reload leaves them unchanged. The fields c
 * and pst are shared by table creation and each report insert, opened and closed within each use.
 */
package com.solbemex.report;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

//Mysql database design ----> id; PlayerReported;ByPlayer;Reason;UUIDReported;ByUUID

public class Main  extends JavaPlugin implements Listener
{
	public String host = getConfig().getString("mysql.host"); //db host
	public String db = getConfig().getString("mysql.database"); //db name
	public String user = getConfig().getString("mysql.user"); //db username
	public String pass = getConfig().getString("mysql.password");//db password
	public String port = getConfig().getString("mysql.port");
	/**
	 * The table name is the configured prefix plus "reports", so a prefix "sc_" gives
	 * "sc_reports".
	 */
	public String dbTable = getConfig().getString("mysql.table_prefix") + "reports";
	/**
	 * Static handle set in onEnable and cleared in onDisable; ReloadConfig reaches the plugin only
	 * through it.
	 */
	public static Main plugin;
	public String url = "jdbc:mysql://"+host+":"+port+"/"+db;
    /**
     * Reused for every database use: each one opens a fresh connection and closes it in its
     * finally block, so nothing stays open between reports.
     */
    Connection c = null;
    PreparedStatement    pst = null;

    @Override
    public void onEnable() {
    	  saveDefaultConfig();
    	  plugin = this;
    	  // The update check is scheduled before the MySQL work and runs later on its own thread.
    	  update();
    	if (getConfig().getBoolean("use_mysql")){
    	    try
    	    {
    	      // On failure c stays null, which makes the table step below do nothing.
    	      c = DriverManager.getConnection (url, user, pass);
    	      }
    	    catch (SQLException ex) 
    	    {
    	    getLogger().severe("MySQL connection failed!");
    	    }
    	  try 
    	  {   
    	    if (c != null && !c.isClosed()) 
    	    {
    	    	//Create Table
    	    	 pst =c.prepareStatement("CREATE TABLE IF NOT EXISTS "+ dbTable +" (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, PlayerReported varchar(36), "
    	    			+ "ByPlayer VARCHAR(36), Reason VARCHAR(21844),UUIDReported VARCHAR(36),ByUUID VARCHAR(36));");
    		     // With IF NOT EXISTS, running this on every enable leaves an existing table and
    		     // its rows untouched.
    		     pst.executeUpdate();
    	    }
    	    } 
    	    catch(SQLException ex) 
    	    {
    	    getLogger().severe("MySQL table creation failed: " + ex.getMessage());
    	    } 
    	  finally {
                try {
                    if(pst != null) {pst.close();
                    }
                    if(c != null) {c.close();
                    }
                } catch(SQLException ex) 
                {
                }
    	  }
    	}
    	try {
        	Metrics metrics = new Metrics(this);
        	metrics.start();
	    } catch (IOException e) {
	    	getLogger().warning("I can't load metrics");
	    }

        
       // Only /repreload gets a separate executor; /screporting, /report and /denunta fall through
       // to this class's onCommand.
       getCommand("repreload").setExecutor(new ReloadConfig());
    }

    @Override
    public void onDisable() {
    	// After this, ReloadConfig can no longer reach the plugin through the static handle.
    	plugin = null;
      }
  
    /**
     * Also used by ReloadConfig for its replies.
     */
    public String prefix = ChatColor.DARK_BLUE+"["+ChatColor.AQUA+"SC"+ChatColor.RED+"-Reporting"+ChatColor.DARK_BLUE+"] ";
    ConsoleCommandSender cons = Bukkit.getConsoleSender();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // The version banner is only shown to players and the console; any other sender falls
        // through and ends at the final return true without output.
        if((cmd.getName().equals("screporting"))&&((sender instanceof Player)||(sender instanceof ConsoleCommandSender))){
            sender.sendMessage(ChatColor.AQUA + "============================================");
            sender.sendMessage(prefix+ChatColor.AQUA+"This server is running v" + this.getDescription().getVersion());
            sender.sendMessage(prefix+ChatColor.AQUA+"Plugin website: https://plugin-site.example");
            sender.sendMessage(ChatColor.AQUA + "============================================");
            return true;
        }
        if(cmd.getName().equalsIgnoreCase("report")
                ||cmd.getName().equalsIgnoreCase("denunta")){
            
// A name plus at least one word of reason is needed, so "/report Bob" alone only gets the usage
// message.
if(args.length<2){
	sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("messages.report_usage")));
    return true;
}
if(args.length >=2){

	String reportedName = args[0];


	//Do we have an offline player
    Player target = Bukkit.getPlayer(reportedName);
    // Only online players can be reported, since the UUID and name below come from the live
    // Player.
    if(target == null) {
    	sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("messages.is_offline")).replace("%reported%", reportedName));
    	return true;
    } else if (target.getName().equals(sender.getName()) ){
    	//We are unable to report self.
    	sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("messages.report_yourself")));
    	// Returning false also makes Bukkit print the command's usage line.
    	return false;
    }

	  	// The reason is every argument after the name, joined by single spaces. For example, "Bob
	  	// x ray" gives the reason "x ray".
	  	StringBuilder sb = new StringBuilder();
	  	for (int i = 1; i < args.length; i++) {
	  	  sb.append(args[i]);
	  	  if (i < args.length - 1) {
	  	    sb.append(" ");
	  	  }
	  	}
	  	
	  	getLogger().info(sender.getName() + " reported " + reportedName + " for "+sb.toString());
	  	sender.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("messages.you_reported").replace("%reported%", reportedName).replace("%reason%", sb.toString())));
	  	if(getConfig().getBoolean("use_mysql")){
  	    try
  	    {
  	      c = DriverManager.getConnection (url, user, pass);
  	      pst =c.prepareStatement("INSERT INTO "+dbTable+
  	      "(id, PlayerReported, ByPlayer, Reason, UUIDReported, ByUUID) VALUES " +
  		      "(?,?,?,?,?,?)");
  		  // Under MySQL's default settings a 0 in an AUTO_INCREMENT column makes it assign the
  		  // next id.
  		  pst.setLong(1, 0);
  		  pst.setString(2, target.getName());//reported
  		  pst.setString(3, sender.getName());//by
  		  pst.setString(4, sb.toString());//reason
  		  pst.setString(5, target.getUniqueId().toString());//reported uuid
  		  // The console has no UUID, so its reports store NULL in ByUUID.
  		  pst.setString(6, sender instanceof Player ? ((Player) sender).getUniqueId().toString() : null);//by uuid, none for the console
  		  
  		  pst.executeUpdate();

  	      }
  	    catch (SQLException ex) 
  	    {
  	    // Any SQL error lands here and gets this login hint on the console, whatever its cause.
  	    cons.sendMessage("Probably you don't have insert the right login details.");  
  	    
  	    }
  	    finally
  	    {
  	      try
  	      {
  	        if (pst != null) 
  	        {
  	          pst.close();
  	        }
  	        if (c != null) 
  	        {
  	          c.close();
  	        }
  	      }
  	      catch (SQLException ex) 
  	      {
  	      }
  	    }
	  	}  
	// Staff are alerted whether or not the database insert worked, and even when MySQL is off.
	for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
        if (onlinePlayer.hasPermission("spycraft.report.receive")) {
        	TitleAPI.sendTitle(onlinePlayer,15, 50, 10,ChatColor.translateAlternateColorCodes('&',getConfig().getString("messages.receive_title")),
        			ChatColor.translateAlternateColorCodes('&',getConfig().getString("messages.receive_subtitle").replace("%reporter%", sender.getName()).replace("%reported%", reportedName)));
        	// String.replace takes any CharSequence, so the StringBuilder is passed without
        	// toString().
        	onlinePlayer.sendMessage(ChatColor.translateAlternateColorCodes('&',getConfig().getString("messages.receive_chat").replace("%reporter%", sender.getName()).replace("%reported%", target.getName()).replace("%reason%", sb)));
        }
	}		
	
	
	return true;
        }
        }
        
        return true;
    }

	public void update() {
		  if(getConfig().getBoolean("enable-update-checker")){
		  // The check runs once, 20 ticks after enable, off the main thread so a slow answer does
		  // not stall the server.
		  BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
		    // The check runs once, 20 ticks after enable (one second at 20 TPS), off the main
		    // thread, so a slow answer doesn't hold up the server.
		    scheduler.runTaskLaterAsynchronously(this, new Runnable()
		    {
		      public void run()
		      {
		        int resource = 19751;
		        
		 
		          try {
		            // This local c shadows the database connection field of the same name.
		            HttpURLConnection c = (HttpURLConnection)new URL("http://www.spigotmc.org/api/general.php").openConnection();
		            c.setDoOutput(true);
		            c.setRequestMethod("POST");
		            c.getOutputStream().write(("key=YOUR_SPIGOT_API_KEY&resource=" + resource).getBytes("UTF-8"));
		            String oldVersion =  plugin.getDescription().getVersion();
		            // Letters and spaces are stripped from the first reply line, so "v1.2 beta"
		            // becomes ".2"? no: "v1.2 beta" becomes "1.2", which is then compared as text.
		            String newVersion = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine().replaceAll("[a-zA-Z ]", "");
		            c.disconnect();
		            // Any difference in the text triggers the notice, including a remote version
		            // lower than the running one.
		            if(!newVersion.equals(oldVersion)){
		            	 getLogger().info("There is a new version available! Please update to " + newVersion);
		            }
		          }
		        catch (Exception ex)
		        {
		          // Network errors and a missing reply line (null from readLine) both end here.
		          getLogger().info("Update check failed!");
		        }
		      }
		    }, 20L);
		}
	}
}
