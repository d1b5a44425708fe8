/*
 * Cycles a spawner block to its next mode and returns that mode. The current mode is read from the
 * spawner's live fields and advanced. The next mode is then written back, remembered in
 * SpawnerModeStorage for this level and position, and the block entity is marked changed. A block
 * update is then sent, plus an optional chat message when the config enables it.
 */
package pl.pribelio.spawnerplus;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SpawnerUtil {
    private SpawnerUtil() {
    }

    public static SpawnerMode cycleMode(
            Level level,
            BlockPos pos,
            SpawnerBlockEntity spawnerBlockEntity,
            ServerPlayer player,
            BlockState state
    ) {
        BaseSpawner spawner = spawnerBlockEntity.getSpawner();
        // The mode comes from the spawner's current field values, not from SpawnerModeStorage, so
        // values that match no mode are handled by SpawnerMode.detect.
        SpawnerMode current = SpawnerReflection.detect(spawner);
        SpawnerMode next = current.next();

        applyMode(spawner, next);
        SpawnerModeStorage.remember(level, pos, next);
        // setChanged marks the block entity for saving. sendBlockUpdated with the unchanged state
        // then pushes the new spawner data to clients.
        spawnerBlockEntity.setChanged();
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);

        if (SpawnerPlus.config().sendModeChatMessage()) {
            ChatUtil.sendModeMessage(player, next);
        }

        return next;
    }

    /**
     * Any reflection failure is logged inside SpawnerReflection.apply and not rethrown, so callers
     * proceed as if the mode was applied.
     */
    public static void applyMode(BaseSpawner spawner, SpawnerMode mode) {
        SpawnerReflection.apply(spawner, mode);
    }
}
