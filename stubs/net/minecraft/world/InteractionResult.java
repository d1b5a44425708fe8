// Stand-in of Minecraft's InteractionResult, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world;

/**
 * Holds only two of the game's results.
 */
public enum InteractionResult {
    SUCCESS,
    PASS
}
