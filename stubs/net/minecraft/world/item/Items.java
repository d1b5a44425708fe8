// Stand-in of Minecraft's Items, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.item;

public final class Items {
    public static final Item SPAWNER = new Item("spawner");
    public static final Item ZOMBIE_SPAWN_EGG = new SpawnEggItem("zombie_spawn_egg");
    public static final Item SKELETON_SPAWN_EGG = new SpawnEggItem("skeleton_spawn_egg");
    public static final Item SPIDER_SPAWN_EGG = new SpawnEggItem("spider_spawn_egg");
    public static final Item CREEPER_SPAWN_EGG = new SpawnEggItem("creeper_spawn_egg");
    public static final Item DIAMOND_PICKAXE = new Item("diamond_pickaxe");
    public static final Item DIAMOND_SWORD = new Item("diamond_sword");

    private Items() {
    }
}
