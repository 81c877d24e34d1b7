// Stand-in server (see README): someone who types commands and gets messages, the console or a player.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

public class Sender implements CommandSender {
    private final String name;
    /** Each permission's default from plugin.yml; null for the console, which has them all. */
    private final Map<String, String> permissionDefaults;
    public boolean op;
    public final List<String> messages = new ArrayList<>();

    public Sender(String name, Map<String, String> permissionDefaults) {
        this.name = name;
        this.permissionDefaults = permissionDefaults;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        print(message);
    }

    void print(String text) {
        System.out.println("[" + name + "] " + strip(text));
    }

    /** The text without its colour codes. */
    public static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    @Override
    public boolean hasPermission(String permission) {
        if (permissionDefaults == null) {
            return true;
        }
        String def = permissionDefaults.getOrDefault(permission, "op");
        return def.equals("true") || def.equals(op ? "op" : "not op");
    }

    @Override
    public String getName() {
        return name;
    }
}
