// Stand-in server (see README): numbered slots, and the four armor slots a player wears.
package standin;

import java.util.Arrays;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class SlotInventory implements PlayerInventory {
    private final String title;
    final ItemStack[] slots;
    final ItemStack[] armor = new ItemStack[4];

    public SlotInventory(String title, int size) {
        this.title = title;
        this.slots = new ItemStack[size];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Here an array longer than the slots makes System.arraycopy throw IndexOutOfBoundsException
     * after the slots are cleared; Bukkit documents an IllegalArgumentException.
     */
    @Override
    public void setContents(ItemStack[] items) {
        clear();
        System.arraycopy(items, 0, slots, 0, items.length);
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        Arrays.fill(armor, null);
        if (items != null) {
            System.arraycopy(items, 0, armor, 0, armor.length);
        }
    }

    /** The filled slots as " index=item". */
    static String filled(ItemStack[] items) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                text.append(' ').append(i).append('=').append(items[i]);
            }
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return title + ":" + filled(slots);
    }
}
