/*
 * Holds one event's state: its display name, spawn location, participant list, lifecycle state and
 * an optional kit made of an inventory array and an armor array. The lifecycle state starts at
 * WAITING and changes only through setState, with no transition checks here. hasKit looks only at
 * the contents array, and giveKitToPlayer relies on it. When a kit is given, the player's
 * inventory is wiped first and then filled from copies of the stored arrays.
 */
package org.fenlavio.betterEventsPlus;

import java.util.ArrayList;
import java.util.List;

public class Event {
    private String name;
    private org.bukkit.Location spawnLocation;
    /**
     * Duplicates are possible because addParticipant does not check membership, and
     * removeParticipant drops only the first match.
     */
    private List<org.bukkit.entity.Player> participants;
    private EventState state;
    private org.bukkit.inventory.ItemStack[] kitContents;
    private org.bukkit.inventory.ItemStack[] kitArmor;

    public enum EventState {
        WAITING,
        STARTING,
        ACTIVE,
        ENDED
    }

    public Event(String name) {
        this.name = name;
        this.participants = new ArrayList<>();
        this.state = EventState.WAITING;
        // A null kitContents is what marks "no kit".
        this.kitContents = null;
        this.kitArmor = null;
    }

    public String getName() {
        return name;
    }

    public org.bukkit.Location getSpawnLocation() {
        return spawnLocation;
    }

    public void setSpawnLocation(org.bukkit.Location location) {
        this.spawnLocation = location;
    }

    public List<org.bukkit.entity.Player> getParticipants() {
        return participants;
    }

    public void addParticipant(org.bukkit.entity.Player player) {
        this.participants.add(player);
    }

    public void removeParticipant(org.bukkit.entity.Player player) {
        this.participants.remove(player);
    }

    public EventState getState() {
        return state;
    }

    public void setState(EventState state) {
        this.state = state;
    }

    /**
     * A kit with armor but null contents counts as no kit, so giveKitToPlayer would do nothing.
     */
    public boolean hasKit() {
        return kitContents != null;
    }

    /**
     * The arrays are stored as passed, so later changes by the caller show up in the kit.
     */
    public void setKit(org.bukkit.inventory.ItemStack[] contents, org.bukkit.inventory.ItemStack[] armor) {
        this.kitContents = contents;
        this.kitArmor = armor;
    }

    public void removeKit() {
        this.kitContents = null;
        this.kitArmor = null;
    }

    public org.bukkit.inventory.ItemStack[] getKitContents() {
        return kitContents;
    }

    public org.bukkit.inventory.ItemStack[] getKitArmor() {
        return kitArmor;
    }

    public void giveKitToPlayer(org.bukkit.entity.Player player) {
        // Without a kit, the player's inventory is left untouched.
        if (!hasKit()) {
            return;
        }

        // Clear inventory
        player.getInventory().clear();
        // Armor is cleared as well, so a kit without armor leaves the player with no old armor.
        player.getInventory().setArmorContents(null);

        // Give kit items
        if (kitContents != null) {
            // The array is cloned so that each player gets a separate array, but the clone is
            // shallow and the ItemStack objects inside are still shared.
            player.getInventory().setContents(kitContents.clone());
        }

        // Give kit armor
        if (kitArmor != null) {
            player.getInventory().setArmorContents(kitArmor.clone());
        }

        // Update player inventory
        player.updateInventory();
    }
}
