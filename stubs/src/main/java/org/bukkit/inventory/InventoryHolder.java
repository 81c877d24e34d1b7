// Stand-in for the server's plug-in API (see README): only the members the plug-in and the stand-in server call.
package org.bukkit.inventory;

public interface InventoryHolder {
}
