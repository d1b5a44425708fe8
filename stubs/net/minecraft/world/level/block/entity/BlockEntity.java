// Stand-in of Minecraft's BlockEntity, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
    // Nothing is saved here, so nothing to mark.
    public void setChanged() {
    }
}
