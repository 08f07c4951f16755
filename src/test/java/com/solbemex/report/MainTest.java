/*
 * Drives the plug-in end to end in one JVM and checks what it prints, logs and stores. start
 * writes a config.yml aimed at the sc_test database, then boots Server with alice as operator plus
 * bob and carol. run feeds command lines and returns what they printed, because every sendMessage
 * goes to System.out, which setUp redirects into out. setUp also hooks the root logger so that log
 * gathers every logged message, and it recreates sc_test once for the whole class. out and log are
 * shared by all tests: run resets out before each batch, but log only grows, so checks on log use
 * contains.
 */
package com.solbemex.report;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

// Runs the plug-in in the stand-in server, with alice an operator, and MariaDB on this machine.
class MainTest {
	/**
	 * Holds the bytes printed to System.out; run empties it first, so each call returns only its
	 * own lines.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * A synchronized StringBuffer, since the update check logs from a thread other than the
	 * test's.
	 */
	static final StringBuffer log = new StringBuffer();
	/**
	 * Relative to the working directory; it must be the plugins/<name>/config.yml that the plug-in
	 * reads, with the name taken from plugin.yml.
	 */
	static final Path config = Paths.get("plugins/SC-Reporting/config.yml");

	@BeforeAll
	static void setUp() throws Exception {
		// Autoflush makes each println reach out at once, before run reads it.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		// The plug-in's logger passes records up to the root logger, so this handler sees them;
		// only the message text is kept, with no level.
		Logger.getLogger("").addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.append(record.getMessage()).append('\n');
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// This connects without a database so it can drop and recreate sc_test; tables then last
		// across tests.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/", "root", "")) {
			c.createStatement().execute("DROP DATABASE IF EXISTS sc_test");
			c.createStatement().execute("CREATE DATABASE sc_test CHARACTER SET latin1");
		}
	}

	static void start(boolean mysql) throws Exception {
		Files.createDirectories(config.getParent());
		String yml = new String(Files.readAllBytes(Paths.get("classes/config.yml")), UTF_8);
		// Switches use_mysql to the requested value and renames every occurrence of "minecraft" to
		// sc_test, e.g. "use_mysql: false" becomes "use_mysql: true" for start(true).
		Files.write(config, yml.replace("use_mysql: false", "use_mysql: " + mysql).replace("minecraft", "sc_test").getBytes(UTF_8));
		// Each call clears the players and enables a new plug-in instance, which reads the file
		// just written.
		Server.start("op:alice", "bob", "carol");
	}

	static String run(String... lines) {
		out.reset();
		for (String line : lines) {
			Server.run(line);
		}
		return new String(out.toByteArray(), UTF_8);
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/sc_test", "root", "");
	}

	@Test
	void enablingCreatesTheReportsTable() throws Exception {
		try (Connection c = db()) {
			// Dropping the table first means the check below proves that onEnable created it.
			c.createStatement().execute("DROP TABLE IF EXISTS sc_reports");
			start(true);
			assertTrue(c.createStatement().executeQuery("SHOW TABLES LIKE 'sc_reports'").next());
		}
	}

	@Test
	void updateCheckAsksSpigotAndLogsTheNewVersion() throws Exception {
		StringBuffer asked = new StringBuffer();
		CountDownLatch commandRan = new CountDownLatch(1);
		// Port 0 lets the system pick a free port; the real one is read back for the proxy
		// setting.
		HttpServer spigot = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		spigot.createContext("/", exchange -> {
			// Keeps the first line of the request body, which must carry the resource id checked
			// at the end.
			asked.append(new BufferedReader(new InputStreamReader(exchange.getRequestBody())).readLine());
			try {
				// Holds back the answer for up to 5 s until the test counts down, so a command can
				// run while the check waits.
				commandRan.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// The length 4 matches the four bytes of "v9.9".
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("v9.9".getBytes(UTF_8));
			exchange.close();
		});
		spigot.start();
		// The proxy properties send the plug-in's plain-http request here without changing its
		// URL.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + spigot.getAddress().getPort());
		start(false);
		String wanted = "There is a new version available! Please update to 9.9\n";
		// Waits at most 100 × 50 ms = 5 s for the request to arrive.
		for (int i = 0; i < 100 && asked.length() == 0; i++) {
			Thread.sleep(50);
		}
		// While SpigotMC is slow to answer, commands still run.
		assertTrue(run("alice screporting").contains("v1.0"));
		// The answer is still held back, so the notice must not be logged yet.
		assertFalse(log.toString().contains(wanted));
		commandRan.countDown();
		// The answer "v9.9" must be logged as "update to 9.9", without the leading v.
		for (int i = 0; i < 100 && !log.toString().contains(wanted); i++) {
			Thread.sleep(50);
		}
		spigot.stop(0);
		assertTrue(log.toString().contains(wanted), log.toString());
		assertTrue(asked.toString().contains("resource=19751"), asked.toString());
	}

	@Test
	void reportIsToldLoggedStoredAndShownToOps() throws Exception {
		start(true);
		try (Connection c = db()) {
			// The table carries rows from earlier tests, so it is emptied before the row check.
			c.createStatement().execute("DELETE FROM sc_reports");
			// Each report gives the reporter a confirmation, then each operator (alice only) gets
			// a title and a chat line; "denunta" works like report, and the console can report
			// too.
			assertEquals("[bob] §aYou reported carol for: x ray\n"
					+ "[alice] title: §cNew report | §ebob reported carol\n"
					+ "[alice] §ebob reported carol for: x ray\n"
					+ "[carol] §aYou reported bob for: spam\n"
					+ "[alice] title: §cNew report | §ecarol reported bob\n"
					+ "[alice] §ecarol reported bob for: spam\n"
					+ "[console] §aYou reported bob for: x\n"
					+ "[alice] title: §cNew report | §econsole reported bob\n"
					+ "[alice] §econsole reported bob for: x\n", run("bob report carol x ray", "carol denunta bob spam", "console report bob x"));
			assertTrue(log.toString().contains("bob reported carol for x ray\n"));
			// Player UUIDs come from the name, so they can be recomputed here.
			String bob = Bukkit.getPlayer("bob").getUniqueId().toString();
			String carol = Bukkit.getPlayer("carol").getUniqueId().toString();
			ResultSet rows = c.createStatement().executeQuery("SELECT CONCAT_WS(',', PlayerReported, ByPlayer, Reason, UUIDReported, ByUUID) FROM sc_reports ORDER BY id");
			StringBuilder stored = new StringBuilder();
			while (rows.next()) {
				stored.append(rows.getString(1)).append('\n');
			}
			// The console has no UUID and CONCAT_WS skips NULLs, so its row ends after bob's UUID:
			// "bob,console,x,<bob's UUID>".
			assertEquals("carol,bob,x ray," + carol + "," + bob + "\nbob,carol,spam," + bob + "," + carol + "\nbob,console,x," + bob + "\n", stored.toString());
		}
	}

	@Test
	void reportRefusesTooFewWordsAnOfflinePlayerAndOneself() throws Exception {
		start(false);
		// One argument gives the plug-in's usage message; after the self-report the plain usage
		// line follows, so that command returned false.
		assertEquals("[bob] §cUsage: /report <player> <reason>\n"
				+ "[bob] §cdave is not online.\n"
				+ "[bob] §cYou can not report yourself.\n"
				+ "[bob] /report <player> <reason>\n", run("bob report carol", "bob report dave x", "bob report bob x"));
	}

	@Test
	void screportingSendsTheVersionAndNothingElse() throws Exception {
		start(false);
		// Extra arguments must change nothing.
		String told = run("alice screporting carol hacking");
		assertTrue(told.contains("This server is running v1.0\n"), told);
		assertEquals(4, told.split("\n").length, told);
	}

	@Test
	void repreloadReloadsTheConfigForHoldersOnly() throws Exception {
		start(false);
		// Edits the message on disk, so seeing the new text proves that the file was read again.
		Files.write(config, new String(Files.readAllBytes(config), UTF_8).replace("Config reloaded.", "Reloaded again.").getBytes(UTF_8));
		assertTrue(run("alice repreload").endsWith("] §aReloaded again.\n"));
		// bob is not an operator, so he holds no permission; the command returns false and only
		// its usage line is printed.
		assertEquals("[bob] /repreload\n", run("bob repreload"));
	}
}
