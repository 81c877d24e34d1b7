// Stand-in server (see README): a player online, with a location, an inventory and the view last opened.
package standin;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandinPlayer extends Sender implements Player {
    private Location location = new Location(0, 64, 0);
    private final SlotInventory inventory = new SlotInventory("inventory", 36);
    public InventoryView view;

    public StandinPlayer(String name, Map<String, String> permissionDefaults) {
        super(name, permissionDefaults);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    @Override
    public SlotInventory getInventory() {
        return inventory;
    }

    /**
     * Does nothing here, unlike Bukkit, which resends the inventory to the player's client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public InventoryView openInventory(Inventory opened) {
        view = () -> opened;
        print("opens " + opened);
        return view;
    }
}
