/*
 * Maps a level's identity hash plus a block position to the mode last set there, in a concurrent
 * map. Nothing in this code removes entries.
 */
package pl.pribelio.spawnerplus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class SpawnerModeStorage {
	private static final Map<String, SpawnerMode> MODES = new ConcurrentHashMap<>();

	private SpawnerModeStorage() {
	}

	public static void remember(Level level, BlockPos pos, SpawnerMode mode) {
		MODES.put(key(level, pos), mode);
	}

	public static SpawnerMode get(Level level, BlockPos pos) {
		return MODES.get(key(level, pos));
	}

	private static String key(Level level, BlockPos pos) {
		// For example, a level with identity hash 12345 at position (1, 64, -2) gives the key
		// 12345:1,64,-2.
		return System.identityHashCode(level)
				+ ":" + pos.getX()
				+ "," + pos.getY()
				+ "," + pos.getZ();
	}
}
