// Stand-in for the server's plug-in API (see README): only the members the plug-in and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender {
    Location getLocation();

    boolean teleport(Location location);

    PlayerInventory getInventory();

    void updateInventory();

    InventoryView openInventory(Inventory inventory);
}
