// Stand-in of Minecraft's Blocks, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Items;

public final class Blocks {
    public static final Block SPAWNER = new Block(Items.SPAWNER);

    private Blocks() {
    }
}
