// Stand-in of Minecraft's Enchantment, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
