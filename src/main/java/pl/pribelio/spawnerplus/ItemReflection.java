/*
 * Reports whether a player's hand holds a spawn egg. It reaches the item through reflective calls
 * to getItemInHand and getItem, then compares the item's class by name. A missing method, failed
 * call or null at any step yields false instead of an exception.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

public final class ItemReflection
{
    private ItemReflection()
    {
    }

    /**
     * hand is typed Object so any value the runtime's getItemInHand accepts can be passed; a null
     * hand skips the parameter-type filter.
     */
    public static boolean isHoldingSpawnEgg(Player player, Object hand)
    {
        try
        {
            Object stack = getItemInHand(player, hand);

            if (stack == null)
            {
                return false;
            }

            Object item = getItem(stack);

            if (item == null)
            {
                return false;
            }

            // Subclasses of SpawnEggItem also count. Only the superclass chain is checked, not
            // interfaces.
            return item.getClass().getName().equals("net.minecraft.world.item.SpawnEggItem") || isSubclassNamed(item.getClass(), "net.minecraft.world.item.SpawnEggItem");
        }
        catch (Throwable t)
        {
            return false;
        }
    }

    private static Object getItemInHand(Player player, Object hand)
    {
        for (Method method : player.getClass().getMethods())
        {
            if (!method.getName().equals("getItemInHand"))
            {
                continue;
            }

            if (method.getParameterCount() != 1)
            {
                continue;
            }

            Class type = method.getParameterTypes()[0];

            // The first public single-argument overload whose parameter accepts hand is called. If
            // it throws, the next overload is tried.
            if (hand != null && !type.isInstance(hand))
            {
                continue;
            }

            try
            {
                method.setAccessible(true);
                return method.invoke(player, hand);
            }
            catch (Throwable ignored)
            {
            }
        }

        return null;
    }

    private static Object getItem(Object stack)
    {
        // The return type of getItem is not checked; the class-name test in isHoldingSpawnEgg is
        // what decides.
        for (Method method : stack.getClass().getMethods())
        {
            if (!method.getName().equals("getItem"))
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
                return method.invoke(stack);
            }
            catch (Throwable ignored)
            {
            }
        }

        return null;
    }

    private static boolean isSubclassNamed(Class<?> type, String className)
    {
        Class current = type;

        // Starts at the class itself and stops after Object, whose getSuperclass is null.
        while (current != null)
        {
            if (current.getName().equals(className))
            {
                return true;
            }

            current = current.getSuperclass();
        }

        return false;
    }
}
