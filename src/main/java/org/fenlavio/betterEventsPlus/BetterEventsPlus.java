/*
 * Plugin entry point that, when enabled, writes the default config and builds an "event" command
 * with aliases "events" and "ev" that forwards every call to EventCommand. It registers that
 * command by reading the server's private commandMap field through reflection. It also keeps the
 * registry of Event objects, keyed by lowercased name, which the command handler reaches through
 * this instance.
 */
package org.fenlavio.betterEventsPlus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.fenlavio.betterEventsPlus.commands.EventCommand;

public final class BetterEventsPlus extends JavaPlugin {

    /**
     * Keys are lowercased names, so lookups ignore case while each Event keeps its name as typed;
     * creating a name that already exists replaces the old Event.
     */
    private Map<String, Event> events = new HashMap<>();

    @Override
    public void onEnable() {
        getLogger().info("BetterEventsPlus has been enabled!");

        saveDefaultConfig();

        // Register command programmatically
        EventCommand executor = new EventCommand(this);

        Command eventCmd = new Command("event", "Event management commands", "/event <subcommand>", Arrays.asList("events", "ev")) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // The anonymous Command passes itself as the command argument, so the executor
                // sees the registered command.
                return executor.onCommand(sender, this, label, args);
            }
        };

        try {
            // Get the command map
            java.lang.reflect.Field commandMapField = getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            CommandMap commandMap = (CommandMap) commandMapField.get(getServer());
            commandMap.register("bettereventsplus", eventCmd);
            getLogger().info("Commands registered successfully!");
        } catch (Exception e) {
            getLogger().severe("Failed to register commands!");
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("BetterEventsPlus has been disabled!");
    }

    /**
     * Returns the live map, so callers' changes alter the registry itself.
     */
    public Map<String, Event> getEvents() {
        return events;
    }

    public Event getEvent(String name) {
        // Returns null when no event has that name.
        return events.get(name.toLowerCase());
    }

    public void createEvent(String name) {
        events.put(name.toLowerCase(), new Event(name));
    }

    public void deleteEvent(String name) {
        events.remove(name.toLowerCase());
    }
}
