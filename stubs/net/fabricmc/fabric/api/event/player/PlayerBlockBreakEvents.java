// Stand-in of Fabric API's PlayerBlockBreakEvents, for building and running Spawner Plus here; not Fabric's code.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only AFTER exists here; Fabric's class also has BEFORE and CANCELED.
 */
public final class PlayerBlockBreakEvents {
    public static final Event<After> AFTER = new Event<>();

    private PlayerBlockBreakEvents() {
    }

    public interface After {
        void afterBlockBreak(Level world, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
