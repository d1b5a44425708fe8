/*
 * Estimates the looting level for a kill by probing the entity, the damage source and their item
 * stacks through reflection, keeping the highest value found. getLootingLevel calls zero-argument
 * int methods with "looting" in their names on the entity and the source. It also scores the
 * source's weapon stack and the entity's main-hand stack. getLootingLevelFromStack queries
 * EnchantmentHelper's static two-argument int methods, walks the results of the stack's
 * enchantment getters with extractLootingLevel, and parses the stack's toString. Any mention of
 * "looting" or "mob_loot" counts as at least level 1, and digits next to "looting" give the level.
 * A failed probe counts as 0, and each result is clamped to be non-negative.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class LootingUtil
{
    /**
     * Captures digits found within 80 non-alphanumeric characters after the word. For example,
     * "looting}=3" gives 3.
     */
    private static final Pattern LOOTING_NUMBER_AFTER = Pattern.compile("looting[^a-zA-Z0-9]{0,80}(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Captures digits that come before the word, as in "3 looting", which gives 3.
     */
    private static final Pattern NUMBER_BEFORE_LOOTING = Pattern.compile("(\\d+)[^a-zA-Z0-9]{0,80}looting", Pattern.CASE_INSENSITIVE);

    private LootingUtil()
    {
    }

    public static int getLootingLevel(Entity entity, DamageSource source)
    {
        int level = 0;

        // The probes are independent and the highest wins. For example, if the direct methods give
        // 0 and the weapon stack gives 3, the result is 3.
        level = Math.max(level, tryDirectLootingMethod(entity));
        level = Math.max(level, tryDirectLootingMethod(source));
        level = Math.max(level, getLootingLevelFromStack(tryDamageSourceWeapon(source)));
        level = Math.max(level, getLootingLevelFromStack(tryMainHandStack(entity)));

        return Math.max(0, level);
    }

    private static int tryDirectLootingMethod(Object object)
    {
        if (object == null)
        {
            return 0;
        }

        // The first qualifying method that returns a Number decides the result, even when it is 0.
        // Negative values are clamped to 0.
        for (Method method : object.getClass().getMethods())
        {
            String name = method.getName().toLowerCase(Locale.ROOT);

            if (!name.contains("looting"))
            {
                continue;
            }

            if (method.getParameterCount() != 0)
            {
                continue;
            }

            Class type = method.getReturnType();

            if (type != int.class && type != Integer.class)
            {
                continue;
            }

            try
            {
                method.setAccessible(true);
                Object result = method.invoke(object);

                if (result instanceof Number number)
                {
                    return Math.max(0, number.intValue());
                }
            }
            catch (Throwable ignored)
            {
            }
        }

        return 0;
    }

    private static Object tryDamageSourceWeapon(DamageSource source)
    {
        if (source == null)
        {
            return null;
        }

        // Names are tried in order, and the first one that resolves and invokes ends the search,
        // even when it returns null. A null stack scores 0 downstream.
        return invokeNoArgByNames(source, "getWeaponItem", "getWeaponStack", "getItemStack");
    }

    private static Object tryMainHandStack(Entity entity)
    {
        if (entity == null)
        {
            return null;
        }

        Object direct = invokeNoArgByNames(entity, "getMainHandItem", "getMainHandStack", "getWeaponItem", "getWeaponStack");

        if (direct != null)
        {
            return direct;
        }

        // Reached only when every direct getter is missing or returned null. Here any
        // zero-argument method whose name mentions hand or weapon is called, and only an ItemStack
        // result is accepted.
        for (Method method : entity.getClass().getMethods())
        {
            String name = method.getName().toLowerCase(Locale.ROOT);

            if (!(name.contains("hand") || name.contains("weapon")))
            {
                continue;
            }

            if (method.getParameterCount() != 0)
            {
                continue;
            }

            try
            {
                method.setAccessible(true);
                Object result = method.invoke(entity);

                if (looksLikeItemStack(result))
                {
                    return result;
                }
            }
            catch (Throwable ignored)
            {
            }
        }

        return null;
    }

    public static int getLootingLevelFromStack(Object stack)
    {
        // The match is on the exact class name, so subclasses and other types score 0.
        if (!looksLikeItemStack(stack))
        {
            return 0;
        }

        int level = 0;

        level = Math.max(level, tryEnchantmentHelper(stack));
        level = Math.max(level, tryKnownItemStackEnchantmentMethods(stack));
        level = Math.max(level, parseLootingFromStackText(stack));

        return Math.max(0, level);
    }

    private static int tryEnchantmentHelper(Object stack)
    {
        try
        {
            Class helperClass = Class.forName("net.minecraft.world.item.enchantment.EnchantmentHelper");
            // Without a looting constant this probe cannot build its arguments and contributes 0.
            Object looting = findLootingConstant();

            if (looting == null)
            {
                return 0;
            }

            int best = 0;

            // Every qualifying static method is called, and the highest result is kept, not the
            // first.
            for (Method method : helperClass.getMethods())
            {
                if (!Modifier.isStatic(method.getModifiers()))
                {
                    continue;
                }

                Class returnType = method.getReturnType();

                if (returnType != int.class && returnType != Integer.class)
                {
                    continue;
                }

                if (method.getParameterCount() != 2)
                {
                    continue;
                }

                Class[] types = method.getParameterTypes();
                Object[] args = new Object[2];

                // Accept either (enchantment, stack) or (stack, enchantment) order.
                if (types[0].isInstance(looting) && types[1].isInstance(stack))
                {
                    args[0] = looting;
                    args[1] = stack;
                }
                else if (types[0].isInstance(stack) && types[1].isInstance(looting))
                {
                    args[0] = stack;
                    args[1] = looting;
                }
                else
                {
                    continue;
                }

                try
                {
                    method.setAccessible(true);
                    // When the parameter types accept both orders, the (enchantment, stack) order
                    // is used because it is checked first.
                    Object result = method.invoke(null, args);

                    if (result instanceof Number number)
                    {
                        best = Math.max(best, number.intValue());
                    }
                }
                catch (Throwable ignored)
                {
                }
            }

            return Math.max(0, best);
        }
        catch (Throwable ignored)
        {
            return 0;
        }
    }

    private static Object findLootingConstant()
    {
        // Containers are tried in this order. The first non-null public static field whose
        // lowercased name contains "looting" or "mob_loot" is returned.
        String[] containers = new String[]{ "net.minecraft.world.item.enchantment.Enchantments", "net.minecraft.world.item.enchantment.Enchantment" };

        for (String containerName : containers)
        {
            try
            {
                Class container = Class.forName(containerName);
                for (Field field : container.getFields())
                {
                    if (!Modifier.isStatic(field.getModifiers()))
                    {
                        continue;
                    }

                    String name = field.getName().toLowerCase(Locale.ROOT);

                    if (!name.contains("looting") && !name.contains("mob_loot"))
                    {
                        continue;
                    }

                    try
                    {
                        field.setAccessible(true);
                        Object value = field.get(null);

                        if (value != null)
                        {
                            return value;
                        }
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
            }
            catch (Throwable ignored)
            {
            }
        }

        return null;
    }

    private static int tryKnownItemStackEnchantmentMethods(Object stack)
    {
        int best = 0;
        String[] names = new String[]{ "getEnchantments", "getAllEnchantments", "getEnchantmentTags" };

        for (String name : names)
        {
            // Each getter gets a fresh identity map, so an earlier walk cannot mark objects as
            // visited. A getter that is missing or returns null scores 0.
            best = Math.max(best, extractLootingLevel(invokeNoArgByNames(stack, name), 0, new IdentityHashMap<>()));
        }

        return Math.max(0, best);
    }

    private static int parseLootingFromStackText(Object stack)
    {
        try
        {
            // A stack whose text mentions looting without a nearby number still scores 1.
            return parseLootingText(String.valueOf(stack));
        }
        catch (Throwable ignored)
        {
            return 0;
        }
    }

    // Recursively walks maps, iterables, key/value pairs and fields looking for a looting level.
    private static int extractLootingLevel(Object object, int depth, Map<Object, Boolean> visited)
    {
        // The root is depth 0, so five levels are walked. The identity map stops cycles and avoids
        // calling equals or hashCode on arbitrary objects.
        if (object == null || depth > 4 || visited.containsKey(object))
        {
            return 0;
        }

        visited.put(object, Boolean.TRUE);

        // Each node's own text is parsed before its children. For example, a container printing
        // "looting=3" scores 3 before anything inside it is visited.
        int best = parseLootingText(String.valueOf(object));

        if (object instanceof Map<?, ?> map)
        {
            for (Map.Entry<?, ?> entry : map.entrySet())
            {
                int keyLevel = parseLootingText(String.valueOf(entry.getKey()));
                int valueLevel = parseLootingText(String.valueOf(entry.getValue()));

                // A key that names looting with a numeric value uses that value. For example, key
                // "minecraft:looting" parses to 1, value 3 gives 3. Map entries are not recursed
                // into, and the method returns right after the loop.
                if (keyLevel > 0 && entry.getValue() instanceof Number valueNumber)
                {
                    best = Math.max(best, valueNumber.intValue());
                }
                else
                {
                    best = Math.max(best, Math.max(keyLevel, valueLevel));
                }
            }

            return Math.max(0, best);
        }

        if (object instanceof Iterable iterable)
        {
            for (Object item : iterable)
            {
                // Items are walked one level deeper and share the visited map.
                best = Math.max(best, extractLootingLevel(item, depth + 1, visited));
            }

            return Math.max(0, best);
        }

        // Other objects are probed through these collection-style getters. A missing getter yields
        // null, which scores 0.
        String[] collectionMethods = new String[]{ "entrySet", "keySet", "values", "toList" };

        for (String name : collectionMethods)
        {
            Object child = invokeNoArgByNames(object, name);
            best = Math.max(best, extractLootingLevel(child, depth + 1, visited));
        }

        // Pair-like objects follow the same key/value rule as map entries.
        Object key = invokeNoArgByNames(object, "getKey", "key");
        Object value = invokeNoArgByNames(object, "getValue", "value");

        if (key != null || value != null)
        {
            int keyLevel = parseLootingText(String.valueOf(key));

            if (keyLevel > 0 && value instanceof Number valueNumber)
            {
                best = Math.max(best, valueNumber.intValue());
            }
            else
            {
                best = Math.max(best, keyLevel);
                best = Math.max(best, parseLootingText(String.valueOf(value)));
            }
        }

        // Instance fields are read along the superclass chain, stopping before Object. A field
        // whose name mentions looting and holds a Number gives that number directly; any other
        // field value is walked one level deeper. A field that cannot be opened or read is skipped
        // on its own.
        Class current = object.getClass();

        while (current != null && current != Object.class)
        {
            for (Field field : current.getDeclaredFields())
            {
                if (Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }

                try
                {
                    field.setAccessible(true);
                    Object fieldValue = field.get(object);
                    int namedLevel = parseLootingText(field.getName());

                    if (namedLevel > 0 && fieldValue instanceof Number number)
                    {
                        best = Math.max(best, number.intValue());
                    }
                    else
                    {
                        best = Math.max(best, namedLevel);
                        best = Math.max(best, extractLootingLevel(fieldValue, depth + 1, visited));
                    }
                }
                catch (Throwable ignored)
                {
                }
            }

            current = current.getSuperclass();
        }

        return Math.max(0, best);
    }

    /**
     * Traced examples: "looting" gives 1, "looting: 2" gives 2, "3 looting" gives 3, and
     * "mob_loot" alone gives 1 because both patterns require the word "looting".
     */
    private static int parseLootingText(String text)
    {
        if (text == null)
        {
            return 0;
        }

        String lower = text.toLowerCase(Locale.ROOT);

        if (!lower.contains("looting") && !lower.contains("mob_loot"))
        {
            return 0;
        }

        int level = 1;
        int after = maxMatch(LOOTING_NUMBER_AFTER, lower);
        // The digits-before pattern is consulted only when no number follows the word.
        level = Math.max(level, after > 0 ? after : maxMatch(NUMBER_BEFORE_LOOTING, lower));

        return level;
    }

    private static int maxMatch(Pattern pattern, String text)
    {
        int best = 0;
        Matcher matcher = pattern.matcher(text);

        while (matcher.find())
        {
            try
            {
                // A digit run too long for an int makes parseInt throw, and that match is skipped.
                best = Math.max(best, Integer.parseInt(matcher.group(1)));
            }
            catch (Throwable ignored)
            {
            }
        }

        return best;
    }

    /**
     * For each name in order, declared methods are searched from the runtime class up through its
     * superclasses, which also reaches non-public ones. getMethod then covers public methods
     * inherited from interfaces. The first successful call returns its result, even null.
     */
    private static Object invokeNoArgByNames(Object object, String... names)
    {
        if (object == null)
        {
            return null;
        }

        for (String name : names)
        {
            Class current = object.getClass();

            while (current != null)
            {
                try
                {
                    Method method = current.getDeclaredMethod(name);

                    if (method.getParameterCount() != 0)
                    {
                        current = current.getSuperclass();
                        continue;
                    }

                    method.setAccessible(true);
                    return method.invoke(object);
                }
                catch (Throwable ignored)
                {
                    // A missing method or a failed call moves the search to the superclass.
                    current = current.getSuperclass();
                }
            }

            try
            {
                Method method = object.getClass().getMethod(name);

                if (method.getParameterCount() != 0)
                {
                    continue;
                }

                method.setAccessible(true);
                return method.invoke(object);
            }
            catch (Throwable ignored)
            {
            }
        }

        return null;
    }

    private static boolean looksLikeItemStack(Object object)
    {
        return object != null && object.getClass().getName().equals("net.minecraft.world.item.ItemStack");
    }
}
