/*
 * Handles the /event command and its subcommands for creating, setting up, counting down, running
 * and ending events. onCommand lowercases the first argument and routes to one private handler per
 * subcommand; most handlers check permission, sender type, argument count and that the named event
 * exists before changing the Event returned by the plugin. An event moves through a lifecycle:
 * start sets it to STARTING and schedules a countdown, join is accepted only while STARTING, and
 * beginEvent sets it to ACTIVE and teleports participants. end clears participants and returns the
 * event to WAITING. The countdownTasks map is the shared state: start adds a scheduler task id,
 * and finishing, begin, end or delete cancels that task and removes the entry.
 */
package org.fenlavio.betterEventsPlus.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.fenlavio.betterEventsPlus.BetterEventsPlus;
import org.fenlavio.betterEventsPlus.Event;

public class EventCommand implements CommandExecutor {

    private BetterEventsPlus plugin;
    /**
     * Maps an event's stored name (event.getName(), not the typed argument) to the Bukkit task id
     * of its running countdown. startCountdown cancels any earlier task for the same name, so each
     * event has at most one live countdown.
     */
    private Map<String, Integer> countdownTasks = new HashMap<>();

    public EventCommand(BetterEventsPlus plugin) {
        this.plugin = plugin;
    }

    /**
     * Looks up messages.<path> in the plugin config and falls back to a "Missing message" text. It
     * replaces each %key% placeholder, then turns every '&' into the section sign used for colour
     * codes. For example, an unset "eventNotFound" becomes "§cMissing message: eventNotFound".
     * Because the colour step runs last, an '&' inside a placeholder value is converted too.
     */
    private String getMessage(String path, Map<String, String> placeholders) {
        String msg = plugin.getConfig().getString("messages." + path, "&cMissing message: " + path);
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                msg = msg.replace("%" + entry.getKey() + "%", entry.getValue());
            }
        }
        return msg.replace("&", "\u00a7");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments it prints the same list as handleHelp, minus the line for help itself.
        if (args.length == 0) {
            sender.sendMessage("\u00a76=== BetterEvents Commands ===");
            sender.sendMessage("\u00a7e/event create <name> \u00a77- Create event");
            sender.sendMessage("\u00a7e/event delete <name> \u00a77- Delete event");
            sender.sendMessage("\u00a7e/event list \u00a77- List all events");
            sender.sendMessage("\u00a7e/event info <name> \u00a77- Show event details");
            sender.sendMessage("\u00a7e/event setspawn <name> \u00a77- Set spawn location");
            sender.sendMessage("\u00a7e/event addkit <name> \u00a77- Save current inventory as kit");
            sender.sendMessage("\u00a7e/event removekit <name> \u00a77- Remove kit");
            sender.sendMessage("\u00a7e/event previewkit <name> \u00a77- Preview kit");
            sender.sendMessage("\u00a7e/event start <name> <minutes> \u00a77- Start countdown");
            sender.sendMessage("\u00a7e/event begin <name> \u00a77- Force start now");
            sender.sendMessage("\u00a7e/event end <name> \u00a77- End event");
            sender.sendMessage("\u00a7e/event join <name> \u00a77- Join event");
            sender.sendMessage("\u00a7e/event leave \u00a77- Leave event");
            return true;
        }

        // Only the subcommand is lowercased, so "/event CREATE" matches; the event name in args[1]
        // keeps its case.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "create":
                return handleCreate(sender, args);
            case "delete":
                return handleDelete(sender, args);
            case "list":
                return handleList(sender);
            case "info":
                return handleInfo(sender, args);
            case "setspawn":
                return handleSetSpawn(sender, args);
            case "addkit":
                return handleAddKit(sender, args);
            case "removekit":
                return handleRemoveKit(sender, args);
            case "previewkit":
                return handlePreviewKit(sender, args);
            case "start":
                return handleStart(sender, args);
            case "begin":
                return handleBegin(sender, args);
            case "end":
                return handleEnd(sender, args);
            case "join":
                return handleJoin(sender, args);
            case "leave":
                return handleLeave(sender, args);
            case "help":
                return handleHelp(sender);
            // Returning true, as every branch does, stops Bukkit from also printing the command's
            // usage text, which it shows when onCommand returns false.
            default:
                sender.sendMessage("\u00a7cUnknown subcommand: " + subCommand);
                return true;
        }
    }

    /**
     * Checks run in order: admin permission, argument count, then a duplicate name. The event is
     * created only when getEvent finds nothing under that name.
     */
    private boolean handleCreate(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event create <name>");
            return true;
        }

        String eventName = args[1];

        if (plugin.getEvent(eventName) != null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' already exists!");
            return true;
        }

        plugin.createEvent(eventName);
        sender.sendMessage("\u00a7aEvent '" + eventName + "' created successfully!");
        return true;
    }

    private boolean handleDelete(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event delete <name>");
            return true;
        }

        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        // Cancels the countdown before deleting, so a scheduled task cannot later call beginEvent
        // on an event that was removed.
        if (countdownTasks.containsKey(event.getName())) {
            Bukkit.getScheduler().cancelTask(countdownTasks.get(event.getName()));
            countdownTasks.remove(event.getName());
        }

        plugin.deleteEvent(eventName);
        sender.sendMessage("\u00a7aEvent '" + eventName + "' deleted successfully!");
        return true;
    }

    /**
     * Needs no permission. Each row shows check or cross marks for kit and spawn, the participant
     * count and the current state.
     */
    private boolean handleList(CommandSender sender) {
        if (plugin.getEvents().isEmpty()) {
            sender.sendMessage("\u00a7eNo events exist yet.");
            return true;
        }

        sender.sendMessage("\u00a76=== Events ===");
        for (Event event : plugin.getEvents().values()) {
            String kitStatus = event.hasKit() ? "\u00a7a\u2713" : "\u00a7c\u2717";
            String spawnStatus = event.getSpawnLocation() != null ? "\u00a7a\u2713" : "\u00a7c\u2717";
            int participants = event.getParticipants().size();
            sender.sendMessage("\u00a7e- " + event.getName() + " \u00a77[Kit: " + kitStatus + " \u00a77| Spawn: " + spawnStatus + " \u00a77| Players: " + participants + "] (" + event.getState() + ")");
        }
        return true;
    }
    /**
     * Same text as the no-argument list in onCommand plus a help line; a change to one list needs
     * the same change in the other.
     */
    private boolean handleHelp(CommandSender sender) {
        sender.sendMessage("\u00a76=== BetterEvents Commands ===");
        sender.sendMessage("\u00a7e/event create <name> \u00a77- Create event");
        sender.sendMessage("\u00a7e/event delete <name> \u00a77- Delete event");
        sender.sendMessage("\u00a7e/event list \u00a77- List all events");
        sender.sendMessage("\u00a7e/event info <name> \u00a77- Show event details");
        sender.sendMessage("\u00a7e/event setspawn <name> \u00a77- Set spawn location");
        sender.sendMessage("\u00a7e/event addkit <name> \u00a77- Save current inventory as kit");
        sender.sendMessage("\u00a7e/event removekit <name> \u00a77- Remove kit");
        sender.sendMessage("\u00a7e/event previewkit <name> \u00a77- Preview kit");
        sender.sendMessage("\u00a7e/event start <name> <minutes> \u00a77- Start countdown");
        sender.sendMessage("\u00a7e/event begin <name> \u00a77- Force start now");
        sender.sendMessage("\u00a7e/event end <name> \u00a77- End event");
        sender.sendMessage("\u00a7e/event join <name> \u00a77- Join event");
        sender.sendMessage("\u00a7e/event leave \u00a77- Leave event");
        sender.sendMessage("\u00a7e/event help \u00a77- Show this help menu");
        return true;
    }

    /**
     * Needs no permission. A missing event uses the configurable eventNotFound message, while most
     * other handlers use fixed text.
     */
    private boolean handleInfo(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event info <name>");
            return true;
        }

        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage(getMessage("eventNotFound", null));
            return true;
        }

        sender.sendMessage("\u00a76=== Event Info: " + event.getName() + " ===");
        sender.sendMessage("\u00a7eState: \u00a77" + event.getState());
        sender.sendMessage("\u00a7eSpawn Location: " + (event.getSpawnLocation() != null ? "\u00a7a\u2713 Set" : "\u00a7c\u2717 Not set"));
        sender.sendMessage("\u00a7eKit: " + (event.hasKit() ? "\u00a7a\u2713 Configured" : "\u00a7c\u2717 Not configured"));
        sender.sendMessage("\u00a7eParticipants: \u00a77" + event.getParticipants().size());

        // Builds "name, " for each player and then cuts the last two characters. For example,
        // players A and B give "§7  A, B, ", which becomes "§7  A, B". The non-empty guard makes
        // sure a trailing ", " exists to remove.
        if (!event.getParticipants().isEmpty()) {
            StringBuilder players = new StringBuilder("\u00a77  ");
            for (Player p : event.getParticipants()) {
                players.append(p.getName()).append(", ");
            }
            sender.sendMessage(players.substring(0, players.length() - 2));
        }

        return true;
    }

    /**
     * The permission check comes before the player check, so console without admin permission gets
     * the configured noPermission message rather than the players-only one.
     */
    private boolean handleSetSpawn(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage(getMessage("noPermission", null));
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("\u00a7cOnly players can use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event setspawn <name>");
            return true;
        }

        Player player = (Player) sender;
        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        // The spawn is the admin's exact position, including facing direction. start and begin
        // both refuse to run until it is set.
        event.setSpawnLocation(player.getLocation());
        sender.sendMessage("\u00a7aSpawn location for '" + eventName + "' set to your current position!");
        return true;
    }

    private boolean handleAddKit(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("\u00a7cOnly players can use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event addkit <name>");
            return true;
        }

        Player player = (Player) sender;
        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        // Stores the admin's whole current inventory and armor as the kit; later joiners receive
        // it through giveKitToPlayer in beginEvent.
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack[] armor = player.getInventory().getArmorContents();

        event.setKit(contents, armor);

        sender.sendMessage("\u00a7aKit for event '" + eventName + "' has been saved!");
        sender.sendMessage("\u00a77Players will receive this loadout when joining.");
        return true;
    }

    /**
     * Removing a kit needs admin permission and an existing kit, but not a player sender.
     */
    private boolean handleRemoveKit(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event removekit <name>");
            return true;
        }

        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        if (!event.hasKit()) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' doesn't have a kit!");
            return true;
        }

        event.removeKit();
        sender.sendMessage("\u00a7aKit for event '" + eventName + "' has been removed!");
        return true;
    }

    private boolean handlePreviewKit(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("\u00a7cOnly players can use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event previewkit <name>");
            return true;
        }

        Player player = (Player) sender;
        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        if (!event.hasKit()) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' doesn't have a kit!");
            return true;
        }

        // Opens a 54-slot, six-row inventory with no holder, used only for viewing.
        Inventory previewInv = Bukkit.createInventory(null, 54, "\u00a76Kit Preview: " + eventName);

        ItemStack[] contents = event.getKitContents();
        if (contents != null) {
            // Copies at most the first 36 kit slots, the main storage and hotbar, into preview
            // slots 0 to 35. Any later entries in the stored contents are not shown. Null slots
            // are skipped so they stay empty.
            for (int i = 0; i < Math.min(contents.length, 36); i++) {
                if (contents[i] != null) {
                    previewInv.setItem(i, contents[i]);
                }
            }
        }

        ItemStack[] armor = event.getKitArmor();
        if (armor != null) {
            // Bukkit armor arrays run from boots at index 0 to helmet at index 3, so the bottom
            // row shows helmet, chestplate, leggings and boots from left to right in slots 45 to
            // 48.
            if (armor[3] != null) previewInv.setItem(45, armor[3]);
            if (armor[2] != null) previewInv.setItem(46, armor[2]);
            if (armor[1] != null) previewInv.setItem(47, armor[1]);
            if (armor[0] != null) previewInv.setItem(48, armor[0]);
        }

        player.openInventory(previewInv);
        return true;
    }

    /**
     * Needs both a name and a minute count. Order: permission, argument count, event exists, spawn
     * set, then a positive integer. The current state is not checked, so a second start restarts
     * the countdown.
     */
    private boolean handleStart(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage("\u00a7cUsage: /event start <name> <minutes>");
            return true;
        }

        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        if (event.getSpawnLocation() == null) {
            sender.sendMessage("\u00a7cYou must set a spawn location first! Use /event setspawn " + eventName);
            return true;
        }

        int minutes;
        try {
            minutes = Integer.parseInt(args[2]);
            if (minutes <= 0) {
                sender.sendMessage("\u00a7cMinutes must be greater than 0!");
                return true;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage("\u00a7cInvalid number: " + args[2]);
            return true;
        }

        // Setting STARTING here is what opens the event to /event join for the length of the
        // countdown.
        event.setState(Event.EventState.STARTING);
        Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7e" + event.getName() + " starting in " + minutes + " minute(s)!");
        Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7eRun \u00a7f/event join " + eventName + " \u00a7eto participate!");

        // Converts minutes to seconds for startCountdown; for example, 2 minutes becomes 120.
        startCountdown(event, minutes * 60);
        sender.sendMessage("\u00a7aCountdown started for '" + eventName + "'!");
        return true;
    }

    private void startCountdown(Event event, int seconds) {
        // The old task is cancelled but not removed from the map; the put at the end overwrites
        // its entry with the new task id.
        if (countdownTasks.containsKey(event.getName())) {
            Bukkit.getScheduler().cancelTask(countdownTasks.get(event.getName()));
        }

        // A one-element array lets the anonymous runnable change the remaining time, since local
        // variables it captures must be effectively final.
        final int[] timeLeft = {seconds};

        // The first run fires after 20 ticks (delay 20) and then every 20 ticks, about one second.
        // So "/event start x 1" passes 60 seconds in, the first run lowers it to 59, and zero is
        // reached on the 60th run, 60 seconds after the start.
        int taskId = new BukkitRunnable() {
            @Override
            public void run() {
                timeLeft[0]--;

                // Announces at fixed marks, checked after the decrement. For a 1-minute start,
                // timeLeft first reads 59, so 60 is never shown; announcements come at 30, 10, 5,
                // 4, 3, 2 and 1. For 3 minutes, 180 is skipped in the same way and 120 and 60 are
                // announced.
                if (timeLeft[0] == 180 || timeLeft[0] == 120 || timeLeft[0] == 60 ||
                        timeLeft[0] == 30 || timeLeft[0] == 10 || (timeLeft[0] <= 5 && timeLeft[0] > 0)) {
                    Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7e" + event.getName() + " starting in \u00a7f" + timeLeft[0] + " \u00a7esecond(s)!");
                }

                // On reaching zero it begins the event, drops the map entry so later cancels skip
                // it, and then stops this repeating task.
                if (timeLeft[0] <= 0) {
                    beginEvent(event);
                    countdownTasks.remove(event.getName());
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L).getTaskId();

        // Records the id under the event's name so delete, begin and end can cancel this
        // countdown.
        countdownTasks.put(event.getName(), taskId);
    }

    /**
     * Starts the event at once from any state. Any running countdown is cancelled first so it
     * cannot call beginEvent a second time later.
     */
    private boolean handleBegin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event begin <name>");
            return true;
        }

        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        if (event.getSpawnLocation() == null) {
            sender.sendMessage("\u00a7cYou must set a spawn location first! Use /event setspawn " + eventName);
            return true;
        }

        if (countdownTasks.containsKey(event.getName())) {
            Bukkit.getScheduler().cancelTask(countdownTasks.get(event.getName()));
            countdownTasks.remove(event.getName());
        }

        beginEvent(event);
        sender.sendMessage("\u00a7aEvent '" + eventName + "' has been started!");
        return true;
    }

    /**
     * Shared by the countdown and /event begin. The state is set to ACTIVE first; with no
     * participants it is put back to WAITING and nobody is teleported.
     */
    private void beginEvent(Event event) {
        event.setState(Event.EventState.ACTIVE);

        if (event.getParticipants().isEmpty()) {
            Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7e" + event.getName() + " \u00a7cstarted but no one joined!");
            event.setState(Event.EventState.WAITING);
            return;
        }

        Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7e" + event.getName() + " \u00a7ahas started!");
        Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7eTeleporting " + event.getParticipants().size() + " player(s)...");

        // Each participant is teleported to the event spawn, gets the kit only if one is set, and
        // receives a start message.
        for (Player player : event.getParticipants()) {
            player.teleport(event.getSpawnLocation());
            if (event.hasKit()) {
                event.giveKitToPlayer(player);
            }
            player.sendMessage("\u00a7a\u00a7lEvent Started! \u00a7eGood luck!");
        }
    }

    /**
     * Cancels any countdown, broadcasts the end, clears the participant list and leaves the event
     * in WAITING so start can open it again. ENDED is set only briefly before the switch to
     * WAITING. Participants are not teleported anywhere.
     */
    private boolean handleEnd(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.admin")) {
            sender.sendMessage("\u00a7cYou don't have permission to use this command.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event end <name>");
            return true;
        }

        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        if (countdownTasks.containsKey(event.getName())) {
            Bukkit.getScheduler().cancelTask(countdownTasks.get(event.getName()));
            countdownTasks.remove(event.getName());
        }

        event.setState(Event.EventState.ENDED);
        Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7e" + event.getName() + " \u00a7chas ended!");
        event.getParticipants().clear();
        event.setState(Event.EventState.WAITING);

        sender.sendMessage("\u00a7aEvent '" + eventName + "' has been ended!");
        return true;
    }

    /**
     * Uses its own permission node, bettereventsplus.join, rather than the admin one.
     */
    private boolean handleJoin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bettereventsplus.join")) {
            sender.sendMessage("\u00a7cYou don't have permission to join events.");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("\u00a7cOnly players can join events.");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage("\u00a7cUsage: /event join <name>");
            return true;
        }

        Player player = (Player) sender;
        String eventName = args[1];
        Event event = plugin.getEvent(eventName);

        if (event == null) {
            sender.sendMessage("\u00a7cEvent '" + eventName + "' does not exist!");
            return true;
        }

        // Players can join only during the countdown; WAITING, ACTIVE and any other state reject
        // them.
        if (event.getState() != Event.EventState.STARTING) {
            sender.sendMessage("\u00a7cThis event is not accepting players right now!");
            return true;
        }

        // This check gives a specific message for the same event; the loop below also catches it,
        // since it scans every event, including this one.
        if (event.getParticipants().contains(player)) {
            sender.sendMessage("\u00a7cYou're already in this event!");
            return true;
        }

        // Allows at most one event per player at a time: joining is refused while the player is
        // listed in any event.
        for (Event e : plugin.getEvents().values()) {
            if (e.getParticipants().contains(player)) {
                sender.sendMessage("\u00a7cYou're already in event '" + e.getName() + "'! Leave it first with /event leave");
                return true;
            }
        }

        event.addParticipant(player);
        player.sendMessage("\u00a7aYou've joined the event: \u00a7e" + event.getName());
        player.sendMessage("\u00a77Wait for the countdown to finish!");

        Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7e" + player.getName() + " \u00a77joined \u00a7e" + event.getName() + " \u00a77(" + event.getParticipants().size() + " players)");
        return true;
    }

    /**
     * Needs no permission and ignores args, because the player's event is found by scanning every
     * event's participants.
     */
    private boolean handleLeave(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("\u00a7cOnly players can leave events.");
            return true;
        }

        Player player = (Player) sender;
        Event playerEvent = null;

        // Stops at the first event that lists the player; handleJoin keeps players in at most one
        // event.
        for (Event e : plugin.getEvents().values()) {
            if (e.getParticipants().contains(player)) {
                playerEvent = e;
                break;
            }
        }

        if (playerEvent == null) {
            sender.sendMessage("\u00a7cYou're not in any event!");
            return true;
        }

        playerEvent.removeParticipant(player);
        player.sendMessage("\u00a7eYou've left the event: \u00a7c" + playerEvent.getName());

        // A public notice goes out only during the countdown. Leaving an ACTIVE event removes the
        // player with just the personal message.
        if (playerEvent.getState() == Event.EventState.STARTING) {
            Bukkit.broadcastMessage("\u00a76\u00a7l[Event] \u00a7e" + player.getName() + " \u00a77left \u00a7e" + playerEvent.getName() + " \u00a77(" + playerEvent.getParticipants().size() + " players remaining)");
        }

        return true;
    }
}
