// Stand-in of Minecraft's EntityType, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.entity;

public final class EntityType {
    public static final EntityType ZOMBIE = new EntityType("zombie");
    public static final EntityType SKELETON = new EntityType("skeleton");
    public static final EntityType SPIDER = new EntityType("spider");
    public static final EntityType CREEPER = new EntityType("creeper");
    public static final EntityType PLAYER = new EntityType("player");
    public static final EntityType ITEM = new EntityType("item");

    private final String id;

    private EntityType(String id) {
        this.id = id;
    }

    // The description id, as the game's own.
    @Override
    public String toString() {
        return "entity.minecraft." + id;
    }
}
