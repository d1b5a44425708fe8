// Stand-in of Minecraft's InteractionHand, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
