/*
 * Drives the mod in tests the way the game and Fabric would. Static methods start the mod and swap
 * its config. Each instance holds one server, level and player, fires the registered listeners for
 * using and breaking blocks and for kills, and collects the item entities that result. start,
 * configure and SpawnerPlusConfigTest all share one config file. use, breakBlock and kill reach
 * the mod only through listeners that start has registered.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.BlockHitResult;

// Plays the host's part for the tests: one level, its server and one player, firing the events the mod listens to.
final class TestHost {
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    static final Path CONFIG = Path.of("config", "spawner-plus.properties");

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = new ServerLevel(server);
    final ServerPlayer player = new ServerPlayer(level);

    // Starts the mod with these config lines, as Fabric does; once a test class, since each runs in its own JVM.
    static void start(String... configLines) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, List.of(configLines));
        new SpawnerPlus().onInitialize();
    }

    // Has the running mod read these config lines instead.
    static void configure(String... configLines) throws Exception {
        // Files.write creates no parent folders, so this relies on start or an earlier load having
        // created the config folder.
        Files.write(CONFIG, List.of(configLines));
        Field config = SpawnerPlus.class.getDeclaredField("config");
        config.setAccessible(true);
        // The static field is replaced with a freshly loaded config, so the already registered
        // listeners act on the new values from their next call on.
        config.set(null, SpawnerPlusConfig.load());
    }

    static ItemStack stack(Item item, Object... enchantmentsAndLevels) {
        ItemStack stack = new ItemStack(item);
        // The arguments alternate between an enchantment and its level. An odd count fails on the
        // last pair with ArrayIndexOutOfBoundsException, and a wrong type fails with
        // ClassCastException.
        for (int i = 0; i < enchantmentsAndLevels.length; i += 2) {
            stack.enchant((Enchantment) enchantmentsAndLevels[i], (Integer) enchantmentsAndLevels[i + 1]);
        }
        return stack;
    }

    SpawnerBlockEntity placeSpawner(BlockPos pos) {
        SpawnerBlockEntity spawner = new SpawnerBlockEntity();
        // The block entity set here is the one returned, so a test can read its settings after a
        // click.
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), spawner);
        return spawner;
    }

    InteractionResult use(BlockPos pos, boolean sneak, InteractionHand hand) {
        player.setShiftKeyDown(sneak);
        for (UseBlockCallback listener : UseBlockCallback.EVENT.listeners()) {
            InteractionResult result = listener.interact(player, level, hand, new BlockHitResult(pos));
            // The first listener that answers other than PASS decides the result, and PASS comes
            // back only when every listener passed.
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    void breakBlock(BlockPos pos) {
        // The state and block entity are read before removal, because the after-break listeners
        // receive the block as it was.
        var state = level.getBlockState(pos);
        var blockEntity = level.getBlockEntity(pos);
        level.removeBlock(pos);
        for (PlayerBlockBreakEvents.After listener : PlayerBlockBreakEvents.AFTER.listeners()) {
            listener.afterBlockBreak(level, player, pos, state, blockEntity);
        }
    }

    // The killer kills the mob; then the world runs past the mod's deferred drop.
    void kill(Entity killer, LivingEntity killed) throws InterruptedException {
        for (ServerEntityCombatEvents.AfterKilledOtherEntity listener : ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.listeners()) {
            listener.afterKilledOtherEntity(level, killer, killed, new DamageSource(killer));
        }
        // Draining the server queue for 150 ms lets a drop scheduled as a later task run before
        // the test looks, and the last runAllTasks catches anything queued during the final sleep.
        long end = System.currentTimeMillis() + 150L;
        while (System.currentTimeMillis() < end) {
            server.runAllTasks();
            Thread.sleep(5L);
        }
        server.runAllTasks();
    }

    // The item entities added to the level so far, taken out of it.
    List<ItemEntity> takeDrops() {
        // Every entity is cast, so any entity in the level that is not an item would throw
        // ClassCastException here.
        List<ItemEntity> drops = level.getEntities().stream().map(ItemEntity.class::cast).toList();
        // Clearing means the next call returns only newer drops.
        level.getEntities().clear();
        return drops;
    }
}
