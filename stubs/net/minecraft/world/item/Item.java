// Stand-in of Minecraft's Item, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    // The item id, as the game's own.
    @Override
    public String toString() {
        return id;
    }
}
