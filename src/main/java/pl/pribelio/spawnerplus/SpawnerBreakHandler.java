/*
 * Drops a spawner item when a player breaks a spawner block with Silk Touch in the main hand. It
 * hooks into Fabric's PlayerBlockBreakEvents.AFTER entirely through reflection. register finds the
 * AFTER event, a nested callback interface and the event's one-argument register method, then
 * registers a dynamic proxy whose handler passes callback calls to handleBreak. handleBreak picks
 * the world, player, position, state and block entity out of the arguments by class name and runs
 * its checks. It then builds a spawner ItemStack and adds an ItemEntity at the block centre.
 * Lookup failures print a message and end the step.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Locale;

public final class SpawnerBreakHandler {
	private SpawnerBreakHandler() {
	}

	/**
	 * Each missing piece prints a message and returns, which leaves the drop disabled without
	 * interrupting initialization. Any other throwable is caught and printed as well.
	 */
	public static void register() {
		try {
			Class<?> eventClass = Class.forName("net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents");
			Field afterField = findStaticField(eventClass, "AFTER");
			if (afterField == null) {
				System.out.println("[Spawner Plus] PlayerBlockBreakEvents.AFTER not found. Silk Touch spawner drop disabled.");
				return;
			}

			Object afterEvent = afterField.get(null);
			if (afterEvent == null) {
				System.out.println("[Spawner Plus] PlayerBlockBreakEvents.AFTER is null. Silk Touch spawner drop disabled.");
				return;
			}

			Class<?> callbackClass = findAfterCallbackInterface(eventClass);
			if (callbackClass == null) {
				System.out.println("[Spawner Plus] Could not find PlayerBlockBreakEvents.After callback. Silk Touch spawner drop disabled.");
				return;
			}

			// The proxy implements the callback type found at runtime, so nothing here links to
			// that interface at compile time. It is defined in the interface's own class loader.
			Object callback = Proxy.newProxyInstance(
					callbackClass.getClassLoader(),
					new Class<?>[]{callbackClass},
					new BreakCallbackHandler()
			);

			// The register method is looked up on the runtime class of the event object, not on
			// the field's declared type.
			Method registerMethod = findRegisterMethod(afterEvent.getClass());
			if (registerMethod == null) {
				System.out.println("[Spawner Plus] Could not find Fabric Event#register. Silk Touch spawner drop disabled.");
				return;
			}

			registerMethod.setAccessible(true);
			registerMethod.invoke(afterEvent, callback);
			System.out.println("[Spawner Plus] Registered Silk Touch spawner drop handler.");
		} catch (Throwable throwable) {
			System.out.println("[Spawner Plus] Could not register Silk Touch spawner drop handler: " + throwable);
		}
	}

	/**
	 * Tries the public field first, then the declared fields of any visibility. A match is
	 * returned only if it is static, and it is made accessible first.
	 */
	private static Field findStaticField(Class<?> cls, String wantedName) {
		try {
			Field field = cls.getField(wantedName);
			if (Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				return field;
			}
		} catch (Throwable ignored) {
		}

		for (Field field : cls.getDeclaredFields()) {
			if (!field.getName().equals(wantedName)) {
				continue;
			}
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			return field;
		}
		return null;
	}

	// Picks the nested "After" interface whose abstract method takes at least four arguments
	private static Class<?> findAfterCallbackInterface(Class<?> eventClass) {
		// The simple name is matched case-insensitively. Default and static methods are skipped,
		// so only an abstract method's parameter count is tested.
		for (Class<?> candidate : eventClass.getDeclaredClasses()) {
			String simpleName = candidate.getSimpleName().toLowerCase(Locale.ROOT);
			if (!simpleName.contains("after")) {
				continue;
			}
			if (!candidate.isInterface()) {
				continue;
			}

			for (Method method : candidate.getMethods()) {
				if (method.isDefault()) {
					continue;
				}
				if (Modifier.isStatic(method.getModifiers())) {
					continue;
				}
				if (method.getParameterCount() >= 4) {
					return candidate;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the declared methods of the class and each superclass first, which includes
	 * non-public ones. It then searches getMethods, which adds public interface methods. The first
	 * method named register with one parameter is returned.
	 */
	private static Method findRegisterMethod(Class<?> eventClassRuntime) {
		Class<?> cls = eventClassRuntime;
		while (cls != null) {
			for (Method method : cls.getDeclaredMethods()) {
				if (method.getName().equals("register") && method.getParameterCount() == 1) {
					return method;
				}
			}
			cls = cls.getSuperclass();
		}

		for (Method method : eventClassRuntime.getMethods()) {
			if (method.getName().equals("register") && method.getParameterCount() == 1) {
				return method;
			}
		}
		return null;
	}

	private static final class BreakCallbackHandler implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Object methods such as equals, hashCode and toString are answered by the handler
			// itself instead of being treated as a break event.
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}

			try {
				// A call with no arguments arrives as null, which becomes an empty array so that
				// handleBreak can loop over it.
				handleBreak(args == null ? new Object[0] : args);
			} catch (Throwable throwable) {
				System.out.println("[Spawner Plus] Silk Touch spawner drop handler failed safely: " + throwable);
			}
			return null;
		}
	}

	private static void handleBreak(Object[] args) {
		if (!SpawnerPlus.config().enableSilkTouchSpawnerDrop()) {
			return;
		}

		// Arguments are matched by class-name fragments, not by position. Each lookup returns the
		// first argument whose class name contains a fragment, so argument order decides between
		// candidates.
		Object world = findArgByClassName(args, ".world.level.Level", ".server.level.ServerLevel");
		Object player = findArgByClassName(args, ".world.entity.player.Player", ".server.level.ServerPlayer");
		Object pos = findArgByClassName(args, ".core.BlockPos");
		Object state = findArgByClassName(args, ".world.level.block.state.BlockState");
		// state may be null, because createSpawnerItemStack then falls back to the Blocks.SPAWNER
		// item. A missing block entity, however, ends the handling at isSpawnerBlockEntity.
		Object blockEntity = findArgByClassName(args, ".world.level.block.entity.BlockEntity", ".world.level.block.entity.SpawnerBlockEntity");

		if (world == null || player == null || pos == null) {
			return;
		}

		// Only server-side breaks by non-creative players continue. If a flag cannot be read, it
		// counts as false, so an unreadable world or game mode does not block the drop.
		if (isClientSide(world) || isCreative(player)) {
			return;
		}

		if (!isSpawnerBlockEntity(blockEntity)) {
			return;
		}

		if (!SilkTouchUtil.hasSilkTouchOnMainHand(player)) {
			return;
		}

		Object spawnerStack = createSpawnerItemStack(state);
		if (spawnerStack == null) {
			System.out.println("[Spawner Plus] Could not create spawner item stack for Silk Touch drop.");
			return;
		}

		spawnItem(world, pos, spawnerStack);
	}

	// Returns the first non-null argument whose class name contains any of the given parts
	private static Object findArgByClassName(Object[] args, String... classNameParts) {
		for (Object arg : args) {
			if (arg == null) {
				continue;
			}

			String className = arg.getClass().getName();
			for (String part : classNameParts) {
				if (className.endsWith(part) || className.contains(part)) {
					return arg;
				}
			}
		}
		return null;
	}

	private static boolean isSpawnerBlockEntity(Object blockEntity) {
		if (blockEntity == null) {
			return false;
		}

		// Walks the class and its superclasses, so a subclass of a class whose name ends in
		// SpawnerBlockEntity also counts.
		Class<?> cls = blockEntity.getClass();
		while (cls != null) {
			String name = cls.getName();
			if (name.equals("net.minecraft.world.level.block.entity.SpawnerBlockEntity")) {
				return true;
			}
			if (name.endsWith("SpawnerBlockEntity")) {
				return true;
			}
			cls = cls.getSuperclass();
		}
		return false;
	}

	private static boolean isClientSide(Object world) {
		// Boolean getters are tried first, then a public isClientSide field. When neither can be
		// read, the world is treated as server side.
		Object value = invokeBooleanNoArg(world, "isClientSide", "isClient", "isClientSide");
		if (value instanceof Boolean bool) {
			return bool;
		}

		try {
			Field field = world.getClass().getField("isClientSide");
			if (field.getType() == boolean.class || field.getType() == Boolean.class) {
				field.setAccessible(true);
				Object fieldValue = field.get(world);
				if (fieldValue instanceof Boolean bool) {
					return bool;
				}
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	private static boolean isCreative(Object player) {
		// Only a readable true value makes the player creative.
		Object value = invokeBooleanNoArg(player, "isCreative", "isCreativeMode", "isCreativeModeEnabled");
		return value instanceof Boolean bool && bool;
	}

	private static Boolean invokeBooleanNoArg(Object target, String... methodNames) {
		if (target == null) {
			return null;
		}

		for (String name : methodNames) {
			try {
				Method method = target.getClass().getMethod(name);
				if (method.getParameterCount() != 0) {
					continue;
				}
				// The return type is checked before invoking, so a method of the same name that
				// returns something else is skipped without being called.
				if (method.getReturnType() != boolean.class && method.getReturnType() != Boolean.class) {
					continue;
				}
				method.setAccessible(true);
				Object value = method.invoke(target);
				if (value instanceof Boolean bool) {
					return bool;
				}
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	/**
	 * Resolves the item from blockState.getBlock().asItem(), falling back to
	 * Blocks.SPAWNER.asItem(), and wraps it in a single-item stack.
	 */
	private static Object createSpawnerItemStack(Object blockState) {
		Object item = null;

		Object block = invokeNoArg(blockState, "getBlock");
		if (block != null) {
			item = invokeNoArg(block, "asItem");
		}

		if (item == null) {
			try {
				Class<?> blocks = Class.forName("net.minecraft.world.level.block.Blocks");
				Field spawnerField = blocks.getField("SPAWNER");
				Object spawnerBlock = spawnerField.get(null);
				item = invokeNoArg(spawnerBlock, "asItem");
			} catch (Throwable ignored) {
			}
		}

		if (item == null) {
			return null;
		}

		try {
			Class<?> itemStackCls = Class.forName("net.minecraft.world.item.ItemStack");

			// Accepts either a one-argument constructor taking the item or an (item, int)
			// constructor given a count of 1. The first one that constructs without error is
			// returned.
			for (Constructor<?> constructor : itemStackCls.getConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				try {
					if (params.length == 1 && params[0].isInstance(item)) {
						constructor.setAccessible(true);
						return constructor.newInstance(item);
					}
					if (params.length == 2 && params[0].isInstance(item) && params[1] == int.class) {
						constructor.setAccessible(true);
						return constructor.newInstance(item, 1);
					}
				} catch (Throwable ignored) {
				}
			}
		} catch (Throwable throwable) {
			System.out.println("[Spawner Plus] Could not construct spawner ItemStack: " + throwable);
		}

		return null;
	}

	/**
	 * Returns null for a null target, a missing public method or a failed call.
	 */
	private static Object invokeNoArg(Object target, String methodName) {
		if (target == null) {
			return null;
		}

		try {
			Method method = target.getClass().getMethod(methodName);
			if (method.getParameterCount() != 0) {
				return null;
			}
			method.setAccessible(true);
			return method.invoke(target);
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static void spawnItem(Object world, Object pos, Object itemStack) {
		// Adding 0.5 to each coordinate centres the drop in the block, so block (10, 64, -3) gives
		// (10.5, 64.5, -2.5). A coordinate that cannot be read becomes 0.
		double x = getPosInt(pos, "getX") + 0.5D;
		double y = getPosInt(pos, "getY") + 0.5D;
		double z = getPosInt(pos, "getZ") + 0.5D;

		try {
			Class<?> itemEntityCls = Class.forName("net.minecraft.world.entity.item.ItemEntity");
			Object itemEntity = null;

			// Looks for the (level, x, y, z, stack) constructor
			for (Constructor<?> constructor : itemEntityCls.getConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				// Only the first and last parameter types are checked. The middle three receive x,
				// y and z as boxed doubles, and a constructor that rejects them throws, so the
				// loop tries the next one.
				if (params.length != 5) {
					continue;
				}
				if (!params[0].isInstance(world)) {
					continue;
				}
				if (!params[4].isInstance(itemStack)) {
					continue;
				}

				try {
					constructor.setAccessible(true);
					itemEntity = constructor.newInstance(world, x, y, z, itemStack);
					break;
				} catch (Throwable ignored) {
				}
			}

			if (itemEntity == null) {
				System.out.println("[Spawner Plus] Could not construct ItemEntity for spawner drop.");
				return;
			}

			// The entity is passed to the first public addFreshEntity or addEntity method whose
			// single parameter accepts it. After that one call the method returns, and the message
			// below prints only when no such method is found.
			for (Method method : world.getClass().getMethods()) {
				if (!method.getName().equals("addFreshEntity") && !method.getName().equals("addEntity")) {
					continue;
				}
				if (method.getParameterCount() != 1) {
					continue;
				}
				Class<?> param = method.getParameterTypes()[0];
				if (!param.isInstance(itemEntity)) {
					continue;
				}
				method.setAccessible(true);
				method.invoke(world, itemEntity);
				return;
			}

			System.out.println("[Spawner Plus] Could not find level.addFreshEntity/addEntity for spawner drop.");
		} catch (Throwable throwable) {
			System.out.println("[Spawner Plus] Could not spawn Silk Touch spawner item: " + throwable);
		}
	}

	private static int getPosInt(Object pos, String methodName) {
		try {
			Method method = pos.getClass().getMethod(methodName);
			method.setAccessible(true);
			Object value = method.invoke(pos);
			if (value instanceof Number number) {
				return number.intValue();
			}
		} catch (Throwable ignored) {
		}
		return 0;
	}
}
