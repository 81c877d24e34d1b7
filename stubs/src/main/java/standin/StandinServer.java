// Stand-in server (see README): loads the plug-in jar as a server does and runs a console on standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server {
    private static final List<String> ARMOR = List.of("_BOOTS", "_LEGGINGS", "_CHESTPLATE", "_HELMET");

    /** Plug-ins look this field up by reflection to register their commands. */
    private final CommandMap commandMap = this::register;
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    public final Scheduler scheduler = new Scheduler();
    public final Sender console = new Sender("console", null);
    private JavaPlugin plugin;

    public StandinServer() {
        Bukkit.setServer(this);
    }

    /** Loads a plug-in jar (or classes folder) through its plugin.yml; its data folder is root/plugins/name. */
    public void load(File jar, File root) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((name, permission) -> permissionDefaults.put(name, String.valueOf(permission.getOrDefault("default", "op"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    /**
     * Here every name overwrites any earlier command and the result is always true; Bukkit's
     * command map keeps an existing label and returns false when only the prefixed one was taken.
     */
    private boolean register(String fallbackPrefix, Command command) {
        List<String> names = new ArrayList<>(command.getAliases());
        names.add(command.getName());
        for (String name : names) {
            commands.put(name.toLowerCase(), command);
            commands.put((fallbackPrefix + ":" + name).toLowerCase(), command);
        }
        return true;
    }

    /** Runs a command line, typed without its slash, as the sender. */
    public void dispatch(Sender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The player of that name, who comes online at 0 64 0 when first seen. */
    public StandinPlayer player(String name) {
        return players.computeIfAbsent(name, n -> new StandinPlayer(n, permissionDefaults));
    }

    /**
     * Reaches the console and every player with no permission check, while Bukkit sends broadcasts
     * only to holders of bukkit.broadcast.user.
     */
    @Override
    public int broadcastMessage(String message) {
        System.out.println("[broadcast] " + Sender.strip(message));
        console.messages.add(message);
        players.values().forEach(player -> player.messages.add(message));
        return players.size();
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Owner is ignored and any size is accepted here; Bukkit rejects a chest size that is not a
     * multiple of 9.
     */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new SlotInventory(title, size);
    }

    /** Takes one console line; false once the server stops. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "as" -> dispatch(player(words[1]), line.trim().split("\\s+", 3)[2].replaceFirst("^/", ""));
            case "op" -> player(words[1]).op = true;
            case "tp" -> player(words[1]).teleport(new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "give" -> {
                ItemStack[] slots = player(words[1]).getInventory().slots;
                int empty = Arrays.asList(slots).indexOf(null);
                slots[empty] = new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
            }
            case "wear" -> {
                int slot = ARMOR.indexOf(ARMOR.stream().filter(words[2]::endsWith).findFirst().orElseThrow());
                player(words[1]).getInventory().armor[slot] = new ItemStack(words[2], 1);
            }
            case "inv" -> {
                StandinPlayer player = player(words[1]);
                player.print("at " + player.getLocation() + ", slots:" + SlotInventory.filled(player.getInventory().slots)
                        + ", armor:" + SlotInventory.filled(player.getInventory().armor));
            }
            case "wait" -> scheduler.tick(20 * Integer.parseInt(words[1]));
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            case "" -> { }
            default -> dispatch(console, line);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        StandinServer server = new StandinServer();
        server.load(new File(args[0]), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!server.handle(line)) {
                    return;
                }
            } catch (RuntimeException e) {
                server.console.print(e.toString());
            }
        }
        server.handle("stop");
    }
}
