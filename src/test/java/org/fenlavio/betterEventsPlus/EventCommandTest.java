/*
 * Drives the compiled plug-in end to end: before every test a fresh StandinServer loads
 * target/classes with a JUnit temp folder as its root. Each test then feeds console lines through
 * handle, where "as NAME /..." runs a command as that player, and op, tp, give, wear and wait set
 * up players and time. Every Sender keeps every message it got for the whole test, so got, last
 * and state read their results off the end of those lists after colour codes are stripped. Time
 * only moves through scheduler.tick or wait, and the tests count 20 ticks a second, so 1200 ticks
 * make one minute of countdown.
 */
package org.fenlavio.betterEventsPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Sender;
import standin.StandinPlayer;
import standin.StandinServer;

/** Each job through the plug-in as the stand-in server loads it, then the rules the jobs rest on. */
class EventCommandTest {
    /**
     * JUnit gives each test an empty folder; the plug-in's data folder and config.yml end up under
     * root/plugins/BetterEventsPlus.
     */
    @TempDir
    File root;
    /**
     * Replaced before every test, so players, events, timers and message lists never carry over
     * between tests.
     */
    StandinServer server;

    /**
     * Needs target/classes built with plugin.yml in it. The StandinServer constructor also points
     * the static Bukkit at the new server, which is why messagesComeFromConfigYml can call this
     * again to reload from a rewritten config.
     */
    @BeforeEach
    void load() throws Exception {
        server = new StandinServer();
        server.load(new File("target/classes"), root);
    }

    /**
     * Lines run in order through handle; its false return on stop is dropped here, so the test
     * that checks stop calls handle directly.
     */
    void run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
    }

    /** What someone got, colour codes stripped. */
    List<String> got(String who) {
        // Any name but console goes through player, which brings that player online on first use;
        // a player created late has none of the broadcasts sent before.
        Sender sender = who.equals("console") ? server.console : server.player(who);
        return sender.messages.stream().map(Sender::strip).toList();
    }

    /**
     * Throws IndexOutOfBoundsException when the sender got nothing.
     */
    String last(String who) {
        List<String> messages = got(who);
        return messages.get(messages.size() - 1);
    }

    /**
     * Adds info's output to the console list and keeps only the last State line; get throws if
     * info printed none. A test that calls last on the console right after this sees info's final
     * line.
     */
    String state() {
        run("event info Arena");
        return got("console").stream().filter(message -> message.startsWith("State: ")).reduce((first, second) -> second).get();
    }

    /** An operator, Alex, creates Arena and sets its spawn at 100 70 -20. */
    void arena() {
        // op lets Alex pass the permissions whose plugin.yml default is op, and the tp leaves Alex
        // standing where setspawn reads the position.
        run("op Alex", "as Alex /event create Arena", "tp Alex 100 70 -20", "as Alex /event setspawn Arena");
    }

    @Test
    void loadWritesConfigAnswersEveryNameAndStopDisables() {
        assertTrue(new File(root, "plugins/BetterEventsPlus/config.yml").isFile());
        // dispatch lowercases the first word, so EVENTS finds the lowercased key, and the prefixed
        // form works because register files every name under fallbackPrefix:name as well.
        for (String name : List.of("event", "EVENTS", "ev", "bettereventsplus:event")) {
            run(name);
            assertEquals("/event leave - Leave event", last("console"), name);
        }
        List<String> logged = new ArrayList<>();
        // JavaPlugin.getLogger names the logger after the main class's simple name, so this
        // handler only sees the plug-in's records if that name is BetterEventsPlus.
        Logger.getLogger("BetterEventsPlus").addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // stop calls onDisable and makes handle return false.
        assertFalse(server.handle("stop"));
        assertEquals(List.of("BetterEventsPlus has been disabled!"), logged);
    }

    @Test
    void helpListsSubcommandsAndNamesAnUnknownOne() {
        run("event help");
        assertEquals("/event help - Show this help menu", last("console"));
        run("event Nope");
        assertEquals("Unknown subcommand: nope", last("console"));
    }

    @Test
    void createAddsAnEventAndRefusesTheSameNameInAnyCase() {
        run("op Alex", "as Alex /event create Arena");
        assertEquals("Event 'Arena' created successfully!", last("Alex"));
        run("as Alex /event create ARENA");
        assertEquals("Event 'ARENA' already exists!", last("Alex"));
        run("event list");
        assertEquals("- Arena [Kit: ✗ | Spawn: ✗ | Players: 0] (WAITING)", last("console"));
    }

    @Test
    void deleteRemovesTheEventAndStopsItsCountdown() {
        arena();
        run("event start Arena 1", "as Bob /event join Arena", "as Alex /event delete ARENA");
        assertEquals("Event 'ARENA' deleted successfully!", last("Alex"));
        run("event list");
        assertEquals("No events exist yet.", last("console"));
        // 1200 ticks is the whole one-minute countdown; Bob's last message staying the join
        // broadcast and his position staying at 0 64 0, where player first placed him, show the
        // deleted event never began.
        server.scheduler.tick(1200);
        assertEquals("[Event] Bob joined Arena (1 players)", last("Bob"));
        assertEquals("0.0 64.0 0.0", server.player("Bob").getLocation().toString());
    }

    @Test
    void listShowsKitSpawnPlayersAndState() {
        arena();
        run("as Alex /event addkit Arena", "event start Arena 1", "as Bob /event join Arena", "event list");
        assertEquals(List.of("=== Events ===", "- Arena [Kit: ✓ | Spawn: ✓ | Players: 1] (STARTING)"),
                got("console").subList(got("console").size() - 2, got("console").size()));
    }

    @Test
    void infoShowsTheEventAndItsParticipants() {
        arena();
        // Dee comes online only with her own command, after both join broadcasts, so her list
        // holds just info's reply; she is not op, so info needs no op permission.
        run("event start Arena 1", "as Bob /event join Arena", "as Cid /event join Arena", "as Dee /event info arena");
        assertEquals(List.of("=== Event Info: Arena ===", "State: STARTING", "Spawn Location: ✓ Set",
                "Kit: ✗ Not configured", "Participants: 2", "  Bob, Cid"), got("Dee"));
    }

    @Test
    void setspawnIsWhereParticipantsAreSent() {
        arena();
        assertEquals("Spawn location for 'Arena' set to your current position!", last("Alex"));
        // Moving Alex away after setspawn shows Bob is sent to the saved 100 70 -20, not to where
        // Alex stands now.
        run("tp Alex 0 0 0", "event start Arena 1", "as Bob /event join Arena", "event begin Arena");
        assertEquals("100.0 70.0 -20.0", server.player("Bob").getLocation().toString());
    }

    @Test
    void addkitSavesInventoryAndArmorThatParticipantsGetInstead() {
        arena();
        // give fills the first empty slot, so the sword lands in slot 0 and the arrows in 1; wear
        // picks the armor index from the name's suffix, _HELMET giving index 3.
        run("give Alex DIAMOND_SWORD", "give Alex ARROW 32", "wear Alex IRON_HELMET", "as Alex /event addkit Arena");
        assertEquals("Players will receive this loadout when joining.", last("Alex"));
        // Bob's own dirt and golden boots (armor index 0) must be gone after begin, so the kit
        // replaces his items rather than adding to them.
        run("give Bob DIRT 64", "wear Bob GOLDEN_BOOTS", "event start Arena 1", "as Bob /event join Arena", "event begin Arena");
        assertEquals("[DIAMOND_SWORD x1, ARROW x32]", Arrays.toString(Arrays.copyOf(server.player("Bob").getInventory().getContents(), 2)));
        assertEquals("[null, null, null, IRON_HELMET x1]", Arrays.toString(server.player("Bob").getInventory().getArmorContents()));
    }

    @Test
    void removekitLeavesParticipantsTheirOwnInventory() {
        arena();
        run("give Alex DIAMOND_SWORD", "as Alex /event addkit Arena", "as Alex /event removekit Arena");
        assertEquals("Kit for event 'Arena' has been removed!", last("Alex"));
        run("as Alex /event removekit Arena");
        assertEquals("Event 'Arena' doesn't have a kit!", last("Alex"));
        run("give Bob DIRT", "event start Arena 1", "as Bob /event join Arena", "event begin Arena");
        assertEquals("DIRT x1", String.valueOf(server.player("Bob").getInventory().getContents()[0]));
    }

    @Test
    void previewkitOpensTheKitWithArmorHelmetToBoots() {
        arena();
        run("as Alex /event previewkit Arena");
        assertEquals("Event 'Arena' doesn't have a kit!", last("Alex"));
        run("give Alex DIAMOND_SWORD", "give Alex ARROW 32", "wear Alex IRON_HELMET", "wear Alex IRON_BOOTS",
                "as Alex /event addkit Arena", "as Alex /event previewkit Arena");
        // The expected slots put the armor at 45 to 48 in reverse of the boots-first armor array:
        // the helmet, index 3, at 45 and the boots, index 0, at 48.
        assertEquals("Kit Preview: Arena: 0=DIAMOND_SWORD x1 1=ARROW x32 45=IRON_HELMET x1 48=IRON_BOOTS x1",
                Sender.strip(server.player("Alex").view.getTopInventory().toString()));
    }

    @Test
    void startCountsDownTheMinutesThenBegins() {
        arena();
        run("as Alex /event start Arena 1");
        // subList(2, 5) skips Alex's replies to create and setspawn from arena.
        assertEquals(List.of("[Event] Arena starting in 1 minute(s)!", "[Event] Run /event join Arena to participate!",
                "Countdown started for 'Arena'!"), got("Alex").subList(2, 5));
        run("as Bob /event join Arena");
        // After 1199 ticks the event still waits; the 1200th, one minute at 20 ticks a second,
        // makes it ACTIVE.
        server.scheduler.tick(1199);
        assertEquals("State: STARTING", state());
        server.scheduler.tick(1);
        assertEquals("State: ACTIVE", state());
        // One more second passes before Bob has the start messages, and frequency checks that the
        // greeting came only once.
        server.scheduler.tick(20);
        assertEquals(List.of("[Event] Arena has started!", "[Event] Teleporting 1 player(s)...", "Event Started! Good luck!"),
                got("Bob").subList(got("Bob").size() - 3, got("Bob").size()));
        assertEquals(1, Collections.frequency(got("Bob"), "Event Started! Good luck!"));
    }

    @Test
    void beginStartsNowAndStopsTheCountdown() {
        arena();
        run("event start Arena 1", "as Bob /event join Arena", "as Alex /event begin Arena");
        assertEquals("Event 'Arena' has been started!", last("Alex"));
        assertEquals("State: ACTIVE", state());
        // A full minute later the cancelled countdown has not begun the event a second time.
        server.scheduler.tick(1200);
        assertEquals(1, Collections.frequency(got("Bob"), "Event Started! Good luck!"));
    }

    @Test
    void beginWithNobodyGoesBackToWaiting() {
        arena();
        run("event begin Arena");
        // The no-one-joined broadcast is second to last in the console list, with one more line
        // after it.
        assertEquals("[Event] Arena started but no one joined!", got("console").get(got("console").size() - 2));
        assertEquals("State: WAITING", state());
    }

    @Test
    void endEmptiesTheEventAndStopsTheCountdown() {
        arena();
        run("event start Arena 1", "as Bob /event join Arena", "as Alex /event end Arena");
        assertEquals("Event 'Arena' has been ended!", last("Alex"));
        // After the countdown's full minute Bob's last message is still the end broadcast.
        server.scheduler.tick(1200);
        assertEquals("[Event] Arena has ended!", last("Bob"));
        assertEquals("State: WAITING", state());
        // state left info's output at the end of the console list, and its last line is the
        // participant count.
        assertEquals("Participants: 0", last("console"));
    }

    @Test
    void joinIsOpenToPlayersWhileStarting() {
        arena();
        run("as Bob /event join Arena");
        assertEquals("This event is not accepting players right now!", last("Bob"));
        run("event start Arena 1", "as Bob /event join arena");
        assertEquals(List.of("You've joined the event: Arena", "Wait for the countdown to finish!", "[Event] Bob joined Arena (1 players)"),
                got("Bob").subList(got("Bob").size() - 3, got("Bob").size()));
        run("as Bob /event join Arena");
        assertEquals("You're already in this event!", last("Bob"));
        // Other is open too, so the refusal comes from Bob already being in Arena.
        run("as Alex /event create Other", "as Alex /event setspawn Other", "event start Other 1", "as Bob /event join Other");
        assertEquals("You're already in event 'Arena'! Leave it first with /event leave", last("Bob"));
        // begin makes Arena ACTIVE, which closes it to new players.
        run("event begin Arena", "as Cid /event join Arena");
        assertEquals("This event is not accepting players right now!", last("Cid"));
    }

    @Test
    void leaveTakesThePlayerOut() {
        arena();
        run("event start Arena 1", "as Bob /event join Arena", "as Cid /event join Arena", "as Bob /event leave");
        assertEquals("[Event] Bob left Arena (1 players remaining)", last("Cid"));
        // Bob's own reply is second to last because the broadcast of his leaving also reaches him.
        assertEquals("You've left the event: Arena", got("Bob").get(got("Bob").size() - 2));
        run("as Bob /event leave");
        assertEquals("You're not in any event!", last("Bob"));
    }

    @Test
    void permissionsAreChecked() {
        arena();
        for (String sub : List.of("create", "delete", "setspawn", "addkit", "removekit", "previewkit", "start", "begin", "end")) {
            // Passing Arena 1 gives every subcommand its arguments, so only Bob's missing op can
            // cause the refusal.
            run("as Bob /event " + sub + " Arena 1");
            assertEquals("You don't have permission to use this command.", last("Bob"), sub);
        }
        run("event info Arena");
        // info then shows no kit, so Bob's refused addkit changed nothing; the participant count
        // is the last line.
        assertEquals("Kit: ✗ Not configured", got("console").get(got("console").size() - 2));
        // Eve refuses every permission herself; a Sender with null defaults would instead have
        // them all. Built outside the server's player map, she gets no broadcasts, so her first
        // message is the reply.
        StandinPlayer eve = new StandinPlayer("Eve", null) {
            @Override
            public boolean hasPermission(String permission) {
                return false;
            }
        };
        run("event start Arena 1");
        // dispatch is called directly because an as line through handle would look the name up in
        // the player map and make a different player.
        server.dispatch(eve, "event join Arena");
        // Compared raw, so the colour code before the text is part of the expected message.
        assertEquals("\u00a7cYou don't have permission to join events.", eve.messages.get(0));
    }

    @Test
    void playersOnlySubcommandsRefuseTheConsole() {
        arena();
        for (String sub : List.of("setspawn", "addkit", "previewkit")) {
            run("event " + sub + " Arena");
            assertEquals("Only players can use this command.", last("console"), sub);
        }
        // Starting first shows the console is refused for being the console, not because the event
        // is closed.
        run("event start Arena 1", "event join Arena");
        assertEquals("Only players can join events.", last("console"));
        run("event leave");
        assertEquals("Only players can leave events.", last("console"));
    }

    @Test
    void missingArgumentsGetTheUsageLine() {
        run("op Alex");
        for (String usage : List.of("create <name>", "delete <name>", "info <name>", "setspawn <name>", "addkit <name>",
                "removekit <name>", "previewkit <name>", "start <name> <minutes>", "begin <name>", "end <name>", "join <name>")) {
            // split keeps only the subcommand, so it runs with no arguments at all.
            run("as Alex /event " + usage.split(" ")[0]);
            assertEquals("Usage: /event " + usage, last("Alex"));
        }
        run("as Alex /event start Arena");
        assertEquals("Usage: /event start <name> <minutes>", last("Alex"));
    }

    @Test
    void unknownEventsAreNamed() {
        run("op Alex");
        for (String sub : List.of("delete", "setspawn", "addkit", "removekit", "previewkit", "start", "begin", "end", "join")) {
            // The extra 1 gives start its minutes, so every subcommand gets as far as looking the
            // event up.
            run("as Alex /event " + sub + " Nope 1");
            assertEquals("Event 'Nope' does not exist!", last("Alex"), sub);
        }
        run("as Alex /event info Nope");
        assertEquals("That event does not exist!", last("Alex"));
    }

    @Test
    void startAndBeginNeedASpawnAndStartPositiveMinutes() {
        run("op Alex", "as Alex /event create Arena", "as Alex /event start Arena 1");
        assertEquals("You must set a spawn location first! Use /event setspawn Arena", last("Alex"));
        run("as Alex /event begin Arena");
        assertEquals("You must set a spawn location first! Use /event setspawn Arena", last("Alex"));
        // 0 and soon both fail, and the WAITING state afterwards shows neither started a
        // countdown.
        run("as Alex /event setspawn Arena", "as Alex /event start Arena 0");
        assertEquals("Minutes must be greater than 0!", last("Alex"));
        run("as Alex /event start Arena soon");
        assertEquals("Invalid number: soon", last("Alex"));
        assertEquals("State: WAITING", state());
    }

    @Test
    void countdownAnnouncesOnItsSeconds() {
        arena();
        run("event start Arena 4");
        // 4 minutes are 4 × 1200 = 4800 ticks, the whole countdown.
        server.scheduler.tick(4 * 1200);
        List<String> left = got("console").stream().filter(m -> m.endsWith("second(s)!"))
                .map(m -> m.replaceAll("\\D", "")).toList();
        assertEquals(List.of("180", "120", "60", "30", "10", "5", "4", "3", "2", "1"), left);
    }

    @Test
    void aSecondStartRestartsTheCountdown() {
        arena();
        // wait 30 passes 600 ticks; the second start then needs its own full 1199 + 1 ticks, so
        // turning ACTIVE after 1800 ticks in all, not 1200, shows the countdown restarted.
        run("event start Arena 1", "as Bob /event join Arena", "wait 30", "event start Arena 1");
        server.scheduler.tick(1199);
        assertEquals("State: STARTING", state());
        server.scheduler.tick(1);
        assertEquals("State: ACTIVE", state());
    }

    @Test
    void messagesComeFromConfigYml() throws Exception {
        // Only noPermission is set; the file already exists, so saveDefaultConfig leaves it as
        // written when load runs again.
        Files.writeString(new File(root, "plugins/BetterEventsPlus/config.yml").toPath(),
                "messages:\n  noPermission: '&4No.'\n");
        load();
        // The new server has no Arena and Bob is not op, so the permission refusal comes first;
        // the expected No. shows the &4 became a colour code that strip removes.
        run("as Bob /event setspawn Arena");
        assertEquals("No.", last("Bob"));
        run("event info Nope");
        // A key missing from the file gives this fallback text rather than a built-in default.
        assertEquals("Missing message: eventNotFound", last("console"));
    }
}
