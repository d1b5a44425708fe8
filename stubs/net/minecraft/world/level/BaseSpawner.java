// Stand-in of Minecraft's BaseSpawner, for building and running Spawner Plus here; not the game's code.
// Spawner Plus reads and writes these int fields by their position in declaration order.
package net.minecraft.world.level;

public class BaseSpawner {
    private int spawnDelay = 20;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;

    @Override
    public String toString() {
        return "spawnDelay=" + spawnDelay
                + " minSpawnDelay=" + minSpawnDelay
                + " maxSpawnDelay=" + maxSpawnDelay
                + " spawnCount=" + spawnCount
                + " maxNearbyEntities=" + maxNearbyEntities
                + " requiredPlayerRange=" + requiredPlayerRange
                + " spawnRange=" + spawnRange;
    }
}
