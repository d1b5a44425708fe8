/*
 * Mod entry point. It loads the config, registers the Silk Touch break handler, and hooks block
 * use so that a sneaking server player using a spawner cycles its mode through SpawnerUtil. Other
 * uses pass. Off-hand uses and repeated clicks return success without cycling, and repeats are
 * detected per player and position with a timestamp map. config() loads the configuration lazily
 * if it is read before onInitialize.
 */
package pl.pribelio.spawnerplus;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SpawnerPlus implements ModInitializer {
	public static final String MOD_ID = "spawner_plus";

	/**
	 * Clicks by the same player on the same spawner less than 250 ms apart are treated as one.
	 */
	private static final long DUPLICATE_CLICK_WINDOW_MS = 250L;
	private static final Map<String, Long> LAST_MODE_CLICK = new ConcurrentHashMap<>();

	private static SpawnerPlusConfig config;

	@Override
	public void onInitialize() {
		config = SpawnerPlusConfig.load();

		SpawnerBreakHandler.register();
		registerSpawnerInteractionEvent();

		System.out.println("[Spawner Plus] Loaded config: " + config);
	}

	private static void registerSpawnerInteractionEvent() {
		UseBlockCallback.EVENT.register((player, level, hand, result) -> {
			if (!config().enableShiftRightClickModeChange()) {
				return InteractionResults.pass();
			}

			if (!(player instanceof ServerPlayer serverPlayer)) {
				return InteractionResults.pass();
			}

			if (!player.isShiftKeyDown()) {
				return InteractionResults.pass();
			}

			if (ItemReflection.isHoldingSpawnEgg(player, hand)) {
				return InteractionResults.pass();
			}

			BlockPos pos = result.getBlockPos();
			BlockState state = level.getBlockState(pos);

			if (!(level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner)) {
				return InteractionResults.pass();
			}

			// Off-hand uses report success without cycling, so only the main-hand call changes the
			// mode.
			if (!isMainHand(hand)) {
				return InteractionResults.success();
			}

			if (isDuplicateClick(serverPlayer, pos)) {
				return InteractionResults.success();
			}

			SpawnerUtil.cycleMode(level, pos, spawner, serverPlayer, state);

			return InteractionResults.success();
		});
	}

	private static boolean isMainHand(InteractionHand hand) {
		// A null hand, or one whose name mentions neither off nor main, counts as the main hand.
		if (hand == null) {
			return true;
		}

		String name = String.valueOf(hand).toLowerCase(Locale.ROOT);

		if (name.contains("off")) {
			return false;
		}

		if (name.contains("main")) {
			return true;
		}

		return true;
	}

	// Ignores repeated clicks by the same player on the same block within a short window
	private static boolean isDuplicateClick(ServerPlayer player, BlockPos pos) {
		long now = System.currentTimeMillis();
		String key = System.identityHashCode(player)
				+ ":" + pos.getX()
				+ "," + pos.getY()
				+ "," + pos.getZ();

		// put stores the new time and returns the old one in a single step. Clicks at 1000 and
		// 1200 ms differ by 200, which is under 250, so the second is a duplicate; clicks at 1000
		// and 1300 are not. Every click, duplicate or not, restarts the window.
		Long previous = LAST_MODE_CLICK.put(key, now);
		return previous != null && now - previous < DUPLICATE_CLICK_WINDOW_MS;
	}

	public static SpawnerPlusConfig config() {
		if (config == null) {
			config = SpawnerPlusConfig.load();
		}
		return config;
	}
}
