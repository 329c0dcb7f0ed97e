/*
 * Drives PulseMsg end to end through StandInServer. Each test enables the plugin with named
 * players, after optionally writing its own config.yml into a fresh folder. It then feeds console
 * lines and clock ticks and reads back what each receiver was sent. The server keeps every line in
 * one transcript, so console and tick clear it first, and got filters it by receiver. Intervals
 * convert at 20 ticks a second. The bundled 60s interval is therefore 1200 ticks.
 */
package dev.garvirel.pulsemsg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garvirel.standin.StandInServer;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through PulseMsg as the stand-in server loads it, then the rules the jobs rest on. */
class PulseMsgTest {

    /**
     * Template for the rules tests, where %d is minimum-players and %b is
     * respect-bypass-permission. The global interval is 1s (20 ticks) and p's is 2s. The standard
     * rotation in file order is a, b, neg, t, u, because off is disabled and p is priority.
     */
    static final String RULES = """
            global-interval-seconds: 1
            global-prefix: "G "
            minimum-players: %d
            respect-bypass-permission: %b
            system-messages: {prefix: "S ", info-line: "{key}={value}", help-header: "H"}
            messages:
              a: {body: [a]}
              b: {body: [b]}
              p: {priority: true, interval-seconds: 2, body: [p]}
              off: {enabled: false, body: [off]}
              neg: {interval-seconds: -5, permission: perm.n, body: [n]}
              t: {title: T, prefix: "M ", body: [one, two], click: {action: run_cmd, value: /spawn}}
              u: {body: ["", one, two], click: {action: BOGUS, value: x, hover: H}}
            """;

    /**
     * JUnit gives each test a new empty directory, so configs and the plugin folder never carry
     * over between tests.
     */
    @TempDir
    File dir;
    StandInServer server;

    /** Writes config.yml when one is given, then enables the plugin with these players online. */
    void start(String config, String... players) throws Exception {
        // With null no file is written, and enabling copies the bundled config.yml instead.
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        // Printed output is discarded; assertions read only the transcript.
        server = new StandInServer(dir, new PrintStream(OutputStream.nullOutputStream()));
        for (String player : players) server.addPlayer(player);
        // Loads with the test class loader, so the plugin.yml and config.yml resources on the test
        // classpath are the ones used.
        server.enable(getClass().getClassLoader());
    }

    Path configFile() { return dir.toPath().resolve("plugins/PulseMsg/config.yml"); }

    /** What the receiver got since the last console line or tick, colour codes removed. */
    List<String> got(String receiver) {
        // Drops each section sign and the one code character after it, so "§bHi" becomes "Hi"; the
        // transcript itself keeps the codes.
        return server.received(receiver).stream().map(l -> l.replaceAll("§.", "")).toList();
    }

    List<String> console(String line) {
        // Clearing first means the result holds only what this line produced, not earlier log
        // lines or broadcasts.
        server.transcript.clear();
        server.console(line);
        return got("CONSOLE");
    }

    List<String> tick(int ticks, String receiver) {
        server.transcript.clear();
        server.tick(ticks);
        return got(receiver);
    }

    // ── Jobs ──────────────────────────────────────────────────

    @Test
    void enableWritesTheBundledConfigLoadsItAndRegistersTheCommand() throws Exception {
        start(null);
        // The written file must equal the resource byte for byte, so the default is copied as is,
        // not re-serialised.
        byte[] bundled = getClass().getClassLoader().getResourceAsStream("config.yml").readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(configFile()));
        // Nothing has cleared the transcript yet, so the log lines from enabling are still there.
        assertTrue(got("INFO").contains("Loaded 5 message(s)."));
        assertTrue(got("INFO").contains("PulseMsg v1.0.0 enabled. Crafted by ExampleDev."));
        assertEquals("[PulseMsg] Configuration reloaded.", console("pulsemsg reload").get(0));
    }

    @Test
    void scheduledBroadcastsReachEligiblePlayersInTurn() throws Exception {
        // The second player holds the bypass permission and the third holds vip.news; the first
        // holds neither.
        start(null, "alice", "bob=pulsemsg.bypass", "carol=vip.news");
        // The first turn is due at tick 1200 (60s), so 1199 ticks send nothing and one more tick
        // sends all three welcome lines.
        assertEquals(List.of(), tick(1199, "alice"));
        assertEquals(List.of("[PulseMsg] Welcome!", "Enjoy your stay.", "Read the rules with /rules."), tick(1, "alice"));
        assertEquals(List.of(), got("bob"));
        assertEquals(List.of("[PulseMsg] Visit our website! [click OPEN_URL https://example.com] [hover Click to open]"),
                tick(1200, "alice"));
        // The third turn is vip, which the first player lacks. Restart is a 300s priority message
        // and is not due until tick 6000.
        assertEquals(List.of(), tick(1200, "alice"));
        // Read raw rather than through got, so the colour codes around the VIP prefix are checked
        // too.
        assertEquals(List.of("§d[VIP]§r §dNew perks for VIPs this week."), server.received("carol"));
    }

    @Test
    void reloadPicksUpAnEditedFileANewMessageAndTheInterval() throws Exception {
        start(null, "alice");
        // Cutting the global interval to 2s makes the first turn due 40 ticks after the reload,
        // which shows the countdowns restart from the new value.
        String edited = Files.readString(configFile()).replace("global-interval-seconds: 60", "global-interval-seconds: 2");
        // Appending works only because messages is the file's last section and its entries are
        // indented two spaces.
        Files.writeString(configFile(), edited + "  news:\n    body: [\"Fresh news\"]\n");
        assertEquals(List.of("[PulseMsg] Configuration reloaded."), console("pulsemsg reload"));
        assertTrue(got("INFO").contains("Loaded 6 message(s)."));
        assertEquals("[PulseMsg] Welcome!", tick(40, "alice").get(0));
        console("pulsemsg send news");
        assertEquals(List.of("[PulseMsg] Fresh news"), got("alice"));
    }

    @Test
    void listShowsEachMessage() throws Exception {
        start(null);
        assertEquals(List.of("[PulseMsg] Messages (5):",
                "[PulseMsg] - welcome every 60s",
                "[PulseMsg] - website every 60s",
                "[PulseMsg] - restart every 300s [PRIORITY]",
                "[PulseMsg] - vip every 60s",
                "[PulseMsg] - summer-event (disabled)"), console("pulsemsg list"));
    }

    @Test
    void sendBroadcastsNowOrAnswersWhyNot() throws Exception {
        start(null, "alice", "bob=pulsemsg.bypass");
        assertEquals(List.of("[PulseMsg] Sent message 'restart'."), console("pulsemsg send restart"));
        assertEquals(List.of("[PulseMsg] The server restarts daily at 4:00."), got("alice"));
        assertEquals(List.of(), got("bob"));
        assertEquals(List.of("[PulseMsg] No message with id 'nope'."), console("pulsemsg send nope"));
        assertEquals(List.of("[PulseMsg] Unknown sub-command. Try /pulsemsg help."), console("pulsemsg send"));
    }

    @Test
    void infoShowsAMessagesSettings() throws Exception {
        start(null);
        // Advances 60s, so restart's 300s countdown reads 240s.
        server.tick(1200);
        assertEquals(List.of("[PulseMsg] Message 'restart':",
                "[PulseMsg] enabled: true",
                "[PulseMsg] priority: true",
                "[PulseMsg] interval: 300s",
                "[PulseMsg] next-in: 240s",
                "[PulseMsg] title: (none)",
                "[PulseMsg] lines: 1",
                "[PulseMsg] permission: (all players)",
                "[PulseMsg] click: (none)"), console("pulsemsg info restart"));
        assertTrue(console("pulsemsg info website").contains("[PulseMsg] click: OPEN_URL → https://example.com"));
        // Ids match case-sensitively, unlike sub-command names.
        assertEquals(List.of("[PulseMsg] No message with id 'Website'."), console("pulsemsg info Website"));
    }

    @Test
    void toggleFreezesAndResumesTheCountdowns() throws Exception {
        start(null, "alice");
        assertEquals(List.of("[PulseMsg] Scheduled broadcasts paused."), console("pulsemsg toggle"));
        // 6000 ticks is a full 300s, yet restart still shows 300s below, so pausing stops the
        // countdowns rather than skipping broadcasts.
        assertEquals(List.of(), tick(6000, "alice"));
        assertTrue(console("pulsemsg info restart").contains("[PulseMsg] next-in: 300s"));
        assertEquals(List.of("[PulseMsg] Scheduled broadcasts resumed."), console("pulsemsg toggle"));
        // After resuming, welcome is again the first turn, 60s later.
        assertEquals("[PulseMsg] Welcome!", tick(1200, "alice").get(0));
    }

    @Test
    void helpAndTheBareCommandShowTheHelp() throws Exception {
        start(null);
        List<String> help = console("pulsemsg help");
        // The header plus six command lines, of which index 5 is toggle.
        assertEquals(7, help.size());
        assertEquals("[PulseMsg] Commands:", help.get(0));
        assertEquals("[PulseMsg] /pulsemsg toggle - pause or resume broadcasts", help.get(5));
        assertEquals(help, console("pulsemsg"));
    }

    @Test
    void nonAdminsAreRefusedAndUnknownSubCommandsAnswered() throws Exception {
        start(null, "alice");
        // Even the bare command, which shows help to the console, is refused to a player without
        // admin rights.
        for (String command : List.of("pulsemsg", "pulsemsg reload", "pulsemsg send website", "pulsemsg toggle")) {
            console("as alice " + command);
            assertEquals(List.of("[PulseMsg] You don't have permission to do that."), got("alice"));
        }
        // The trailing space yields one empty argument, which asks for sub-command completions; a
        // non-admin gets none.
        console("tab as alice pulsemsg ");
        assertEquals(List.of("tab []"), got("alice"));
        assertEquals(List.of("[PulseMsg] Unknown sub-command. Try /pulsemsg help."), console("pulsemsg bogus"));
    }

    @Test
    void tabCompletesSubCommandsThenMessageIds() throws Exception {
        start(null);
        // Matching ignores case, so RE completes to reload.
        assertEquals(List.of("tab [reload]"), console("tab pulsemsg RE"));
        // An empty prefix lists every id in file order, including the disabled summer-event.
        assertEquals(List.of("tab [welcome, website, restart, vip, summer-event]"), console("tab pulsemsg send "));
        assertEquals(List.of("tab [welcome, website]"), console("tab pulsemsg INFO w"));
        // list takes no id, so nothing is offered after it.
        assertEquals(List.of("tab []"), console("tab pulsemsg list w"));
    }

    @Test
    void disableCancelsTheTimer() throws Exception {
        start(null, "alice");
        server.disable();
        assertTrue(got("INFO").contains("PulseMsg disabled."));
        // Two global intervals pass with nothing sent, so disabling cancels the timer instead of
        // pausing it.
        assertEquals(List.of(), tick(2400, "alice"));
    }

    // ── Rules ─────────────────────────────────────────────────

    @Test
    void priorityMessagesAllFireAndOneStandardMessageInTurn() throws Exception {
        start(RULES.formatted(0, true), "alice=perm.n");
        // The interval -5 is rejected and the global 1s is used instead. Info shows this through
        // the custom {key}={value} format with prefix S.
        assertTrue(got("WARNING").contains("Message 'neg' has invalid interval (-5), defaulting to global."));
        assertTrue(console("pulsemsg info neg").contains("S interval=1s"));
        // Tick 20 is the first rotation turn, a.
        assertEquals(List.of("G a"), tick(20, "alice"));
        // At tick 40, p's 2s interval is due too, and priority output comes before the standard
        // turn b.
        assertEquals(List.of("G p", "G b"), tick(20, "alice"));
        // Tick 60 is neg, which the player sees through perm.n.
        assertEquals(List.of("G n"), tick(20, "alice"));
        server.tick(40); // t, then u
        // At tick 120, p fires again (it also fired unseen at 80), and the rotation wraps from u
        // back to a.
        assertEquals(List.of("G p", "G a"), tick(20, "alice"));
    }

    @Test
    void linesCarryPrefixAndClickByTitleAndHoverWithoutAKnownAction() throws Exception {
        start(RULES.formatted(0, true), "alice");
        console("pulsemsg send t");
        // With a title, the message prefix goes on the title line, and the click, run_cmd read as
        // RUN_COMMAND, is attached to every line.
        assertEquals(List.of("M T [click RUN_COMMAND /spawn]", "one [click RUN_COMMAND /spawn]",
                "two [click RUN_COMMAND /spawn]"), got("alice"));
        console("pulsemsg send u");
        // The unknown action sets no click. The hover appears only on the prefixed line, and the
        // blank first body line comes out as a single space.
        assertEquals(List.of(" ", "G one [hover H]", "two"), got("alice"));
    }

    @Test
    void countdownsStayFrozenBelowMinimumPlayers() throws Exception {
        start(RULES.formatted(2, true), "alice");
        // One player is below the minimum of 2, so three seconds pass with nothing sent and p's
        // countdown stays at its full 2s.
        assertEquals(List.of(), tick(60, "alice"));
        assertTrue(console("pulsemsg info p").contains("S next-in=2s"));
        server.addPlayer("bob");
        // Once a second player joins, the countdowns go on from where they froze, and a is due
        // after 1s.
        assertEquals(List.of("G a"), tick(20, "alice"));
    }

    @Test
    void bypassOnlyWhileRespectedAndPermissionLimitsRecipients() throws Exception {
        start(RULES.formatted(0, false), "alice", "bob=pulsemsg.bypass,perm.n");
        console("pulsemsg send a");
        // With respect-bypass-permission false, the bypass permission no longer excludes the
        // second player.
        assertEquals(List.of("G a"), got("bob"));
        console("pulsemsg send neg");
        // neg requires perm.n, which only the second player holds.
        assertEquals(List.of(), got("alice"));
        assertEquals(List.of("G n"), got("bob"));
    }

    @Test
    void missingSystemMessagesShowTheirKeyAndHelpWithoutLinesShowsTheHeader() throws Exception {
        start(RULES.formatted(0, true));
        // The RULES system messages have no reloaded entry, so the reply names the missing key
        // after the S prefix.
        assertEquals(List.of("S Missing system message: reloaded"), console("pulsemsg reload"));
        // No help lines are configured, so only the header H is shown.
        assertEquals(List.of("S H"), console("pulsemsg help"));
    }
}
