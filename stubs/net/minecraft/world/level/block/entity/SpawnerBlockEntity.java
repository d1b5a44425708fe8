// Stand-in of Minecraft's SpawnerBlockEntity, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.level.BaseSpawner;

public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public BaseSpawner getSpawner() {
        return spawner;
    }
}
