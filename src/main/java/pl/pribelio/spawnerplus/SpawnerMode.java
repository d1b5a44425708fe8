/*
 * Defines four spawner presets with a display name and a colour prefix. Each one fixes the spawn
 * count, the cap on nearby entities, the minimum and maximum spawn delay, the required player
 * range and the spawn range. detect maps a spawner's four current numbers back to a preset. next
 * cycles through the presets in declaration order.
 */
package pl.pribelio.spawnerplus;

public enum SpawnerMode {
	/**
	 * Constructor arguments in order: display name, colour code, spawn count, maximum nearby
	 * entities, minimum and maximum delay, required player range, spawn range.
	 */
	VANILLA("Vanilla", "§7", 4, 6, 200, 800, 16, 4),
	MORE("More mobs", "§a", 8, 32, 200, 800, 16, 4),
	FAST("Fast", "§e", 12, 48, 120, 400, 16, 5),
	EXTREME("Extreme", "§c", 16, 64, 60, 200, 16, 6);

	private final String displayName;
	private final String colorCode;
	private final int spawnCount;
	private final int maxNearbyEntities;
	private final int minSpawnDelay;
	private final int maxSpawnDelay;
	private final int requiredPlayerRange;
	private final int spawnRange;

	SpawnerMode(
			String displayName,
			String colorCode,
			int spawnCount,
			int maxNearbyEntities,
			int minSpawnDelay,
			int maxSpawnDelay,
			int requiredPlayerRange,
			int spawnRange
	) {
		this.displayName = displayName;
		this.colorCode = colorCode;
		this.spawnCount = spawnCount;
		this.maxNearbyEntities = maxNearbyEntities;
		this.minSpawnDelay = minSpawnDelay;
		this.maxSpawnDelay = maxSpawnDelay;
		this.requiredPlayerRange = requiredPlayerRange;
		this.spawnRange = spawnRange;
	}

	public String displayName() {
		return displayName;
	}

	public String colorCode() {
		return colorCode;
	}

	public int spawnCount() {
		return spawnCount;
	}

	public int maxNearbyEntities() {
		return maxNearbyEntities;
	}

	public int minSpawnDelay() {
		return minSpawnDelay;
	}

	public int maxSpawnDelay() {
		return maxSpawnDelay;
	}

	public int requiredPlayerRange() {
		return requiredPlayerRange;
	}

	public int spawnRange() {
		return spawnRange;
	}

	public static SpawnerMode detect(int count, int maxNearby, int minDelay, int maxDelay) {
		for (SpawnerMode mode : values()) {
			if (
					mode.spawnCount == count &&
							mode.maxNearbyEntities == maxNearby &&
							mode.minSpawnDelay == minDelay &&
							mode.maxSpawnDelay == maxDelay
			) {
				return mode;
			}
		}

		// No exact match: pick the highest mode whose count or nearby limit has been reached
		if (count >= EXTREME.spawnCount || maxNearby >= EXTREME.maxNearbyEntities) {
			return EXTREME;
		}

		if (count >= FAST.spawnCount || maxNearby >= FAST.maxNearbyEntities) {
			return FAST;
		}

		// Worked example: count 10 with maxNearby 20 meets neither EXTREME (16, 64) nor FAST (12,
		// 48), but 10 reaches MORE's count of 8, so MORE is returned. The delays play no part in
		// this fallback.
		if (count >= MORE.spawnCount || maxNearby >= MORE.maxNearbyEntities) {
			return MORE;
		}

		return VANILLA;
	}

	public SpawnerMode next() {
		SpawnerMode[] values = values();
		// Wraps around after the last constant: EXTREME has ordinal 3, and (3 + 1) % 4 = 0 gives
		// VANILLA.
		return values[(ordinal() + 1) % values.length];
	}
}
