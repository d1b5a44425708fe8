// Stand-in of Minecraft's SpawnEggItem, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(String id) {
        super(id);
    }
}
