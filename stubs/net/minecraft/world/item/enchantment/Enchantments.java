// Stand-in of Minecraft's Enchantments, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    public static final Enchantment SILK_TOUCH = new Enchantment();
    public static final Enchantment LOOTING = new Enchantment();

    private Enchantments() {
    }
}
