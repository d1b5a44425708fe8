/*
 * Decides, through reflection alone, whether an item stack or a player's main-hand stack carries
 * Silk Touch. hasSilkTouch tries three checks in turn and stops at the first that says yes. First
 * it calls static two-argument EnchantmentHelper methods with a Silk Touch constant found by field
 * name. Next it walks the results of the stack's enchantment getters, and last it searches the
 * stack's own text form. Every reflective failure is swallowed and read as a no. A missing class
 * or a changed signature therefore gives false instead of an exception.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

public final class SilkTouchUtil {
	private SilkTouchUtil() {
	}

	public static boolean hasSilkTouchOnMainHand(Object player) {
		// A null player, or one with no getter that yields a stack, gives null here, and
		// hasSilkTouch rejects that as not an item stack.
		return hasSilkTouch(tryMainHandStack(player));
	}

	public static boolean hasSilkTouch(Object itemStack) {
		// The class name must equal the ItemStack name exactly, so a subclass of ItemStack is
		// rejected as well.
		if (!looksLikeItemStack(itemStack)) {
			return false;
		}

		if (tryEnchantmentHelper(itemStack)) {
			return true;
		}

		if (tryKnownItemStackEnchantmentMethods(itemStack)) {
			return true;
		}

		// This is the last resort, so a match depends only on the stack's toString containing one
		// of the spellings listed in parseSilkTouchFromText.
		return parseSilkTouchFromText(String.valueOf(itemStack));
	}

	private static Object tryMainHandStack(Object player) {
		if (player == null) {
			return null;
		}

		// invokeNoArgByNames returns the result of the first name it can invoke, even when that
		// result is not a stack, so the check below decides whether to fall back.
		Object direct = invokeNoArgByNames(player,
				"getMainHandItem",
				"getMainHandStack",
				"getWeaponItem",
				"getWeaponStack"
		);

		if (looksLikeItemStack(direct)) {
			return direct;
		}

		// Fall back to any no-arg getter whose name mentions the hand or weapon
		for (Method method : player.getClass().getMethods()) {
			// Lower-casing lets names such as getMainHandItem and getWeaponItem both match.
			// getMethods lists public methods in no guaranteed order, so the first getter that
			// yields a stack wins.
			String name = method.getName().toLowerCase(Locale.ROOT);
			if (!name.contains("hand") && !name.contains("weapon")) {
				continue;
			}
			if (method.getParameterCount() != 0) {
				continue;
			}
			try {
				method.setAccessible(true);
				Object value = method.invoke(player);
				if (looksLikeItemStack(value)) {
					return value;
				}
			} catch (Throwable ignored) {
			}
		}

		return null;
	}

	private static boolean tryEnchantmentHelper(Object itemStack) {
		try {
			Class<?> helperClass = Class.forName("net.minecraft.world.item.enchantment.EnchantmentHelper");
			// Without a Silk Touch value there is nothing to pass to the helper, so this check
			// gives up and hasSilkTouch moves on.
			Object silkTouch = findSilkTouchConstant();
			if (silkTouch == null) {
				return false;
			}

			// Try every static two-argument helper taking (enchantment, stack) in either order
			for (Method method : helperClass.getMethods()) {
				if (!Modifier.isStatic(method.getModifiers())) {
					continue;
				}
				if (method.getParameterCount() != 2) {
					continue;
				}
				Class<?>[] params = method.getParameterTypes();

				Object[] args = new Object[2];

				// Testing isInstance on both slots lets one loop accept both the (enchantment,
				// stack) and the (stack, enchantment) signatures. Other two-argument statics are
				// skipped.
				if (params[0].isInstance(silkTouch) && params[1].isInstance(itemStack)) {
					args[0] = silkTouch;
					args[1] = itemStack;
				} else if (params[0].isInstance(itemStack) && params[1].isInstance(silkTouch)) {
					args[0] = itemStack;
					args[1] = silkTouch;
				} else {
					continue;
				}

				try {
					method.setAccessible(true);
					Object result = method.invoke(null, args);
					// A true Boolean or a positive number counts as Silk Touch. For example, a
					// result of 1 returns true, while 0 or a non-numeric result moves on to the
					// next method.
					if (result instanceof Boolean bool && bool) {
						return true;
					}
					if (result instanceof Number number && number.intValue() > 0) {
						return true;
					}
				} catch (Throwable ignored) {
				}
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	/**
	 * Scans the public static fields of the two enchantment classes for a lower-cased name
	 * containing silk, and returns the first non-null value.
	 */
	private static Object findSilkTouchConstant() {
		String[] enchantClasses = {
				"net.minecraft.world.item.enchantment.Enchantments",
				"net.minecraft.world.item.enchantment.Enchantment"
		};
		for (String className : enchantClasses) {
			try {
				Class<?> cls = Class.forName(className);
				for (Field field : cls.getFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					String name = field.getName().toLowerCase(Locale.ROOT);
					if (name.contains("silk") || name.contains("silk_touch") || name.contains("silktouch")) {
						try {
							field.setAccessible(true);
							Object value = field.get(null);
							if (value != null) {
								return value;
							}
						} catch (Throwable ignored) {
						}
					}
				}
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	private static boolean tryKnownItemStackEnchantmentMethods(Object itemStack) {
		String[] methodNames = {
				"getEnchantments",
				"getAllEnchantments",
				"getEnchantmentTags"
		};
		for (String methodName : methodNames) {
			Object value = invokeNoArgByNames(itemStack, methodName);
			// Each getter gets a fresh identity map, so objects already visited under one getter
			// are walked again under the next.
			if (extractSilkTouch(value, 0, new IdentityHashMap<>())) {
				return true;
			}
		}
		return false;
	}

	// Walks maps, iterables and entry-like objects up to a fixed depth, skipping already seen objects
	private static boolean extractSilkTouch(Object value, int depth, Map<Object, Boolean> seen) {
		// The walk starts at depth 0, so anything at depth 6 or deeper is not explored, which
		// bounds the recursion.
		if (value == null || depth > 5) {
			return false;
		}
		// IdentityHashMap compares keys by reference, so a structure that contains itself is
		// visited only once.
		if (seen.containsKey(value)) {
			return false;
		}
		seen.put(value, Boolean.TRUE);

		// This runs before descending, so if a whole collection's text names Silk Touch, no walk
		// is needed.
		if (parseSilkTouchFromText(String.valueOf(value))) {
			return true;
		}

		if (value instanceof Map<?, ?> map) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				if (parseSilkTouchFromText(String.valueOf(entry.getKey()))) {
					// A key naming Silk Touch returns at once when its value is positive or not a
					// number. Otherwise both the key and the value are walked one level deeper.
					if (!(entry.getValue() instanceof Number number) || number.intValue() > 0) {
						return true;
					}
				}
				if (extractSilkTouch(entry.getKey(), depth + 1, seen)) {
					return true;
				}
				if (extractSilkTouch(entry.getValue(), depth + 1, seen)) {
					return true;
				}
			}
			return false;
		}

		if (value instanceof Iterable<?> iterable) {
			for (Object child : iterable) {
				if (extractSilkTouch(child, depth + 1, seen)) {
					return true;
				}
			}
			return false;
		}

		// Values that are neither a Map nor an Iterable are probed for collection views by name,
		// and then as a key/value pair, each one level deeper.
		String[] childMethods = {"entrySet", "keySet", "values", "toList", "asMap"};
		for (String name : childMethods) {
			Object child = invokeNoArgByNames(value, name);
			if (extractSilkTouch(child, depth + 1, seen)) {
				return true;
			}
		}

		Object key = invokeNoArgByNames(value, "getKey", "key");
		Object val = invokeNoArgByNames(value, "getValue", "value");
		return extractSilkTouch(key, depth + 1, seen) || extractSilkTouch(val, depth + 1, seen);
	}

	private static boolean parseSilkTouchFromText(String text) {
		if (text == null) {
			return false;
		}
		String normalized = text.toLowerCase(Locale.ROOT);
		// The text is lower-cased first, so the match ignores case, and any substring occurrence
		// counts.
		return normalized.contains("silk_touch")
				|| normalized.contains("silk touch")
				|| normalized.contains("silktouch")
				|| normalized.contains("minecraft:silk_touch");
	}

	private static Object invokeNoArgByNames(Object target, String... names) {
		if (target == null) {
			return null;
		}
		for (String name : names) {
			try {
				// getMethod finds only public methods, inherited ones included. A missing name
				// throws, and the next name is tried.
				Method method = target.getClass().getMethod(name);
				if (method.getParameterCount() != 0) {
					continue;
				}
				method.setAccessible(true);
				// The first name that resolves is returned, even if its result is null.
				return method.invoke(target);
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	private static boolean looksLikeItemStack(Object value) {
		return value != null && value.getClass().getName().equals("net.minecraft.world.item.ItemStack");
	}
}
