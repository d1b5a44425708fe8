/*
 * Checks the mod's kill handler, which may drop the killed mob's spawn egg. Each test first sets
 * the chance keys with TestHost.configure, then kills mobs through host.kill and reads the item
 * entities the level gained. host.kill also works off the server's queued tasks, so the deferred
 * drop has happened by then. The cases cover the base chance and Looting adding its per-level
 * chance up to maxLootingBonusLevel. They also cover a mob as the killer under requirePlayerKill,
 * persistent mobs under dropEggsFromSpawnerMobs=false, and a second kill of the same mob.
 */
package pl.pribelio.spawnerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

class SpawnEggDropTest {
    private final TestHost host = new TestHost();

    @BeforeAll
    static void startMod() throws Exception {
        TestHost.start();
    }

    private Mob mob(EntityType type, double x, double y, double z) {
        Mob mob = new Mob(type, host.level);
        mob.setPos(x, y, z);
        return mob;
    }

    private static void hold(LivingEntity entity, int looting) {
        entity.setItemInHand(InteractionHand.MAIN_HAND, TestHost.stack(Items.DIAMOND_SWORD, Enchantments.LOOTING, looting));
    }

    private List<String> drops() {
        // Reduces the drops to item names as toString gives them, such as zombie_spawn_egg, so a
        // whole list compares in one assertion.
        return host.takeDrops().stream().map(ItemEntity::getItem).map(stack -> stack.getItem().toString()).toList();
    }

    @Test
    void aMobKilledByThePlayerDropsItsSpawnEggAboveItsPlace() throws Exception {
        // configure rewrites the whole file, so any key not listed here is read as absent; nothing
        // in this class resets the config between tests.
        TestHost.configure("spawnEggDropChance=1.0");

        host.kill(host.player, mob(EntityType.ZOMBIE, 3, 64, 3));
        host.kill(host.player, mob(EntityType.SKELETON, 4, 64, 4));

        List<ItemEntity> drops = host.takeDrops();
        assertEquals(2, drops.size());
        assertEquals(Items.ZOMBIE_SPAWN_EGG, drops.get(0).getItem().getItem());
        // The egg appears 0.25 above the mob: Y 64 becomes 64.25, while X and Z stay as set.
        assertEquals(List.of(3.0D, 64.25D, 3.0D), List.of(drops.get(0).getX(), drops.get(0).getY(), drops.get(0).getZ()));
        assertEquals(Items.SKELETON_SPAWN_EGG, drops.get(1).getItem().getItem());
        assertEquals(List.of(4.0D, 64.25D, 4.0D), List.of(drops.get(1).getX(), drops.get(1).getY(), drops.get(1).getZ()));
    }

    @Test
    void lootingAddsItsChancePerLevelUpToTheCap() throws Exception {
        TestHost.configure("spawnEggDropChance=0", "spawnEggDropChancePerLootingLevel=1.0");
        // No sword is held yet, so the Looting level is 0 and the chance is 0 + 1.0 × 0 = 0.
        host.kill(host.player, mob(EntityType.ZOMBIE, 0, 64, 0));
        assertEquals(List.of(), drops());

        hold(host.player, 1);
        host.kill(host.player, mob(EntityType.ZOMBIE, 0, 64, 0));
        assertEquals(List.of("zombie_spawn_egg"), drops());

        TestHost.configure("spawnEggDropChance=0", "spawnEggDropChancePerLootingLevel=1.0", "maxLootingBonusLevel=0");
        hold(host.player, 3);
        // The cap of 0 counts none of the three Looting levels, so the chance stays at 0.
        host.kill(host.player, mob(EntityType.ZOMBIE, 0, 64, 0));
        assertEquals(List.of(), drops());
    }

    @Test
    void aMobKilledByAMobDropsOnlyWhenNoPlayerKillIsRequired() throws Exception {
        // A chance below 1 that Looting II on the killer's sword makes certain.
        Mob skeleton = mob(EntityType.SKELETON, 9, 64, 9);
        hold(skeleton, 2);

        TestHost.configure("spawnEggDropChance=0", "spawnEggDropChancePerLootingLevel=0.5", "maxLootingBonusLevel=2");
        // requirePlayerKill is not set, and this kill by the skeleton gives no egg even though its
        // Looting II makes the chance 1.0.
        host.kill(skeleton, mob(EntityType.ZOMBIE, 5, 64, 5));
        assertEquals(List.of(), drops());

        TestHost.configure("spawnEggDropChance=0", "spawnEggDropChancePerLootingLevel=0.5", "maxLootingBonusLevel=2", "requirePlayerKill=false");
        // The player holds nothing in this test, so the certain drop comes from the Looting on the
        // killing skeleton's sword.
        host.kill(skeleton, mob(EntityType.ZOMBIE, 5, 64, 5));
        List<ItemEntity> drops = host.takeDrops();
        assertEquals(1, drops.size());
        assertEquals(Items.ZOMBIE_SPAWN_EGG, drops.get(0).getItem().getItem());
        assertEquals(5.0D, drops.get(0).getX());
    }

    @Test
    void spawnerMobsAreSkippedWhenTurnedOff() throws Exception {
        TestHost.configure("spawnEggDropChance=1.0", "dropEggsFromSpawnerMobs=false");
        Mob fromSpawner = mob(EntityType.SPIDER, 0, 64, 0);
        // A persistent mob counts as spawner-made here: with dropEggsFromSpawnerMobs=false it
        // gives no egg, even at chance 1.0.
        fromSpawner.setPersistenceRequired();

        host.kill(host.player, fromSpawner);

        assertEquals(List.of(), drops());
    }

    @Test
    void theSameMobGivesOneEggWithinFiveSeconds() throws Exception {
        TestHost.configure("spawnEggDropChance=1.0");
        Mob creeper = mob(EntityType.CREEPER, 0, 64, 0);

        host.kill(host.player, creeper);
        // kill waits about 150 ms, so this second kill falls well inside five seconds and gives no
        // second egg.
        host.kill(host.player, creeper);

        assertEquals(List.of("creeper_spawn_egg"), drops());
    }
}
