// Stand-in of Minecraft's Level, for building and running Spawner Plus here; not the game's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /**
     * Unset positions give null here, unlike the game, which returns an air state.
     */
    public BlockState getBlockState(BlockPos pos) {
        return blockStates.get(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlock(BlockPos pos, BlockState state, BlockEntity blockEntity) {
        blockStates.put(pos, state);
        blockEntities.put(pos, blockEntity);
    }

    public void removeBlock(BlockPos pos) {
        blockStates.remove(pos);
        blockEntities.remove(pos);
    }

    // No clients here to tell.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * Always false here, unlike the game, where client levels report true.
     */
    public boolean isClientSide() {
        return false;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    // The entities added so far, in order.
    public List<Entity> getEntities() {
        return entities;
    }
}
