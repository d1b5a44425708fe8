/*
 * Checks the sneaking right-click handler, which moves a spawner through Vanilla, More mobs, Fast
 * and Extreme. Each step rewrites the spawner's settings and sends a coloured chat line. It also
 * checks SpawnerMode.detect, which maps any settings to a mode. Clicks go through TestHost.use,
 * and settings are compared through the spawner's toString form. A click without sneaking, on a
 * block that is not a spawner, with a spawn egg in hand, or with the feature off returns PASS and
 * changes nothing. A click with the off hand, or a repeat within a short window, returns SUCCESS
 * and changes nothing.
 */
package pl.pribelio.spawnerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

class SpawnerModeCycleTest {
    /**
     * The settings of a newly placed spawner as toString prints them; the cycle comes back to
     * these after Extreme.
     */
    private static final String VANILLA = "spawnDelay=20 minSpawnDelay=200 maxSpawnDelay=800 spawnCount=4 maxNearbyEntities=6 requiredPlayerRange=16 spawnRange=4";
    /**
     * The first step after Vanilla: count 8 and limit 32, with the delays and ranges unchanged.
     */
    private static final String MORE_MOBS = "spawnDelay=20 minSpawnDelay=200 maxSpawnDelay=800 spawnCount=8 maxNearbyEntities=32 requiredPlayerRange=16 spawnRange=4";

    private final TestHost host = new TestHost();

    @BeforeAll
    static void startMod() throws Exception {
        TestHost.start();
    }

    @BeforeEach
    void defaultConfig() throws Exception {
        // Rewrites the config with no lines, so a key set by an earlier test in this class does
        // not carry over.
        TestHost.configure();
    }

    private List<String> takeChat() {
        // The plain text of each chat line still holds the § colour codes, so the expected lines
        // carry them too.
        List<String> chat = host.player.getMessages().stream().map(Component::getString).toList();
        // Clearing after reading leaves each step only its own messages.
        host.player.getMessages().clear();
        return chat;
    }

    @Test
    void sneakingMainHandClicksCycleTheSpawnerThroughTheModes() throws Exception {
        BlockPos pos = new BlockPos(0, 64, 0);
        SpawnerBlockEntity spawner = host.placeSpawner(pos);
        // The four clicks starting from Vanilla: each row pairs the settings after that click with
        // its chat line. Each mode also has its own colour code: §a, §e, §c, then §7.
        String[][] expected = {
                {MORE_MOBS, "§aSpawner: More mobs | Count 8 | Limit 32 | Delay 200-800§r"},
                {"spawnDelay=20 minSpawnDelay=120 maxSpawnDelay=400 spawnCount=12 maxNearbyEntities=48 requiredPlayerRange=16 spawnRange=5",
                        "§eSpawner: Fast | Count 12 | Limit 48 | Delay 120-400§r"},
                {"spawnDelay=20 minSpawnDelay=60 maxSpawnDelay=200 spawnCount=16 maxNearbyEntities=64 requiredPlayerRange=16 spawnRange=6",
                        "§cSpawner: Extreme | Count 16 | Limit 64 | Delay 60-200§r"},
                {VANILLA, "§7Spawner: Vanilla | Count 4 | Limit 6 | Delay 200-800§r"}};

        for (String[] step : expected) {
            // The 260 ms wait puts each click outside the repeat-click window that
            // aSecondClickWithinTheWindowChangesNothing shows.
            Thread.sleep(260L);
            assertEquals(InteractionResult.SUCCESS, host.use(pos, true, InteractionHand.MAIN_HAND));
            assertEquals(step[0], spawner.getSpawner().toString());
            assertEquals(List.of(step[1]), takeChat());
        }
    }

    @Test
    void notSneakingNoSpawnerOrASpawnEggInHandPassAndChangeNothing() {
        BlockPos pos = new BlockPos(1, 64, 0);
        SpawnerBlockEntity spawner = host.placeSpawner(pos);

        assertEquals(InteractionResult.PASS, host.use(pos, false, InteractionHand.MAIN_HAND));
        // (5, 64, 5) holds no block, so sneaking there passes.
        assertEquals(InteractionResult.PASS, host.use(new BlockPos(5, 64, 5), true, InteractionHand.MAIN_HAND));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, TestHost.stack(Items.ZOMBIE_SPAWN_EGG));
        // A spawn egg in hand passes even while sneaking on the spawner.
        assertEquals(InteractionResult.PASS, host.use(pos, true, InteractionHand.MAIN_HAND));

        assertEquals(VANILLA, spawner.getSpawner().toString());
        assertEquals(List.of(), takeChat());
    }

    @Test
    void theOffHandIsAnsweredAndChangesNothing() {
        BlockPos pos = new BlockPos(2, 64, 0);
        SpawnerBlockEntity spawner = host.placeSpawner(pos);

        // The off-hand click is answered with SUCCESS, which stops later listeners, yet the mode
        // stays Vanilla and no chat is sent.
        assertEquals(InteractionResult.SUCCESS, host.use(pos, true, InteractionHand.OFF_HAND));

        assertEquals(VANILLA, spawner.getSpawner().toString());
        assertEquals(List.of(), takeChat());
    }

    @Test
    void aSecondClickWithinTheWindowChangesNothing() {
        BlockPos pos = new BlockPos(3, 64, 0);
        SpawnerBlockEntity spawner = host.placeSpawner(pos);

        host.use(pos, true, InteractionHand.MAIN_HAND);
        // The second click comes at once, inside the window: it still returns SUCCESS, but the
        // spawner stays at More mobs with a single chat line.
        assertEquals(InteractionResult.SUCCESS, host.use(pos, true, InteractionHand.MAIN_HAND));

        assertEquals(MORE_MOBS, spawner.getSpawner().toString());
        assertEquals(1, takeChat().size());
    }

    @Test
    void modeChangeTurnedOffPasses() throws Exception {
        TestHost.configure("enableShiftRightClickModeChange=false");
        BlockPos pos = new BlockPos(4, 64, 0);
        SpawnerBlockEntity spawner = host.placeSpawner(pos);

        assertEquals(InteractionResult.PASS, host.use(pos, true, InteractionHand.MAIN_HAND));

        assertEquals(VANILLA, spawner.getSpawner().toString());
    }

    @Test
    void chatTurnedOffStillChangesTheModeSilently() throws Exception {
        TestHost.configure("sendModeChatMessage=false");
        BlockPos pos = new BlockPos(5, 64, 0);
        SpawnerBlockEntity spawner = host.placeSpawner(pos);

        assertEquals(InteractionResult.SUCCESS, host.use(pos, true, InteractionHand.MAIN_HAND));

        assertEquals(MORE_MOBS, spawner.getSpawner().toString());
        assertEquals(List.of(), takeChat());
    }

    @Test
    void settingsOfNoModeAreTakenAsTheHighestModeWhoseCountOrLimitIsReached() {
        // Here the first two numbers are checked against each mode's count and limit, highest mode
        // first, and the delays are not checked. Limit 64 reaches Extreme. Count 12 reaches Fast.
        // Count 9 reaches only More's 8, and limit 31 falls short of More's 32. Count 5 and limit
        // 7 reach nothing, so the result is VANILLA.
        assertEquals(SpawnerMode.EXTREME, SpawnerMode.detect(4, 64, 10, 20));
        assertEquals(SpawnerMode.FAST, SpawnerMode.detect(12, 6, 10, 20));
        assertEquals(SpawnerMode.MORE, SpawnerMode.detect(9, 31, 200, 800));
        assertEquals(SpawnerMode.VANILLA, SpawnerMode.detect(5, 7, 200, 800));
    }
}
