/*
 * Checks the mod's block-break handler. A spawner broken with a Silk Touch pickaxe gives one
 * spawner item entity, and four other cases give none: no Silk Touch, creative mode, a block that
 * is not a spawner, and enableSilkTouchSpawnerDrop=false. Each case places the block, puts a
 * pickaxe in the main hand, breaks the block through TestHost and takes the item entities the
 * level gained. The mod starts once for the class.
 */
package pl.pribelio.spawnerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

class SilkTouchSpawnerDropTest {
    private static final BlockPos POS = new BlockPos(1, 64, 1);

    private final TestHost host = new TestHost();

    @BeforeAll
    static void startMod() throws Exception {
        TestHost.start();
    }

    /**
     * Rewrites the config with no lines after each test, so a test that turned the drop off does
     * not carry that into the next one.
     */
    @AfterEach
    void defaultConfig() throws Exception {
        TestHost.configure();
    }

    private List<ItemEntity> breakSpawnerHolding(boolean silkTouch) {
        host.placeSpawner(POS);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, silkTouch
                ? TestHost.stack(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 1)
                : TestHost.stack(Items.DIAMOND_PICKAXE));
        host.breakBlock(POS);
        return host.takeDrops();
    }

    @Test
    void aSpawnerBrokenWithSilkTouchDropsOneSpawnerItemAtItsCentre() {
        List<ItemEntity> drops = breakSpawnerHolding(true);

        assertEquals(1, drops.size());
        assertEquals(Items.SPAWNER, drops.get(0).getItem().getItem());
        // The drop sits at the block's centre: block (1, 64, 1) plus 0.5 on each axis gives (1.5,
        // 64.5, 1.5).
        assertEquals(List.of(1.5D, 64.5D, 1.5D), List.of(drops.get(0).getX(), drops.get(0).getY(), drops.get(0).getZ()));
    }

    @Test
    void noItemWithoutSilkTouch() {
        assertEquals(List.of(), breakSpawnerHolding(false));
    }

    @Test
    void noItemInCreative() {
        host.player.setCreative(true);

        assertEquals(List.of(), breakSpawnerHolding(true));
    }

    @Test
    void noItemForABlockThatIsNotASpawner() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, TestHost.stack(Items.DIAMOND_PICKAXE, Enchantments.SILK_TOUCH, 1));

        // Nothing was placed at (7, 64, 7) in this test's fresh level, so the break finds no
        // spawner there.
        host.breakBlock(new BlockPos(7, 64, 7));

        assertEquals(List.of(), host.takeDrops());
    }

    @Test
    void noItemWhenTurnedOff() throws Exception {
        TestHost.configure("enableSilkTouchSpawnerDrop=false");

        assertEquals(List.of(), breakSpawnerHolding(true));
    }
}
