// Stand-in of Minecraft's Block, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;

    private final Item item;
    private final BlockState defaultState = new BlockState(this);

    public Block(Item item) {
        this.item = item;
    }

    public Item asItem() {
        return item;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
