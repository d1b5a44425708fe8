/*
 * Sends chat text to a server player entirely through reflection, so no chat factory or message
 * method is bound at compile time. sendChat first builds a component with makeComponent.
 * makeComponent tries a fixed list of static String factories on Component, then scans for any
 * static one-String method that returns a Component. sendChat then tries displayClientMessage with
 * a false flag, then sendSystemMessage, through invokeMessageMethod. Each failure is printed to
 * standard output instead of being thrown. sendModeMessage formats a SpawnerMode summary and sends
 * it the same way.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerPlayer;

public final class ChatUtil
{
    private ChatUtil()
    {
    }

    public static void sendModeMessage(ServerPlayer player, SpawnerMode mode)
    {
        // Produces text of the form "<prefix>Spawner: <name> | Count n | Limit n | Delay min-max";
        // the trailing §r formatting code resets styling after the message.
        sendChat(player, mode.colorCode() + "Spawner: " + mode.displayName() + " | Count " + mode.spawnCount() + " | Limit " + mode.maxNearbyEntities() + " | Delay " + mode.minSpawnDelay() + "-" + mode.maxSpawnDelay() + "§r");
    }

    public static void sendChat(ServerPlayer player, String message)
    {
        try
        {
            // A null component means no factory produced a value, and nothing is sent.
            Object component = makeComponent(message);

            if (component == null)
            {
                System.out.println("[Spawner Plus] Could not create chat component. Message: " + message);
                return;
            }

            // displayClientMessage is tried first. sendSystemMessage runs only if no
            // displayClientMessage overload matched or every candidate threw.
            if (invokeMessageMethod(player, "displayClientMessage", component, false))
            {
                return;
            }

            if (invokeMessageMethod(player, "sendSystemMessage", component))
            {
                return;
            }

            System.out.println("[Spawner Plus] Could not find a player chat method. Message: " + message);
        }
        catch (Throwable t)
        {
            // Throwable is caught, so even reflection errors never reach the caller of sendChat.
            System.out.println("[Spawner Plus] Could not send chat message: " + t + " | Message: " + message);
        }
    }

    /**
     * Returns null if the Component class cannot be loaded or no factory returns a non-null value.
     */
    private static Object makeComponent(String text)
    {
        try
        {
            Class componentClass = Class.forName("net.minecraft.network.chat.Component");
            // Names are tried in this order, and the first non-null result wins.
            String[] preferred = new String[]{ "literal", "nullToEmpty", "translatable" };

            for (String name : preferred)
            {
                Object component = invokeStaticStringComponentFactory(componentClass, name, text);

                if (component != null)
                {
                    return component;
                }
            }

            // Fall back to any static String -> Component factory.
            for (Method method : componentClass.getMethods())
            {
                if (!Modifier.isStatic(method.getModifiers()))
                {
                    continue;
                }

                if (method.getParameterCount() != 1)
                {
                    continue;
                }

                if (method.getParameterTypes()[0] != String.class)
                {
                    continue;
                }

                // The return type must be Component or a subtype. Class.getMethods has no defined
                // order, so which fallback is chosen may vary between runtimes.
                if (!componentClass.isAssignableFrom(method.getReturnType()))
                {
                    continue;
                }

                try
                {
                    method.setAccessible(true);
                    // The receiver is null because the method is static. A failure from one
                    // candidate is swallowed and the scan moves on.
                    Object result = method.invoke(null, text);

                    if (result != null)
                    {
                        // This prints on every call that reaches the fallback, not once.
                        System.out.println("[Spawner Plus] Using Component factory: " + method.getName());
                        return result;
                    }
                }
                catch (Throwable ignored)
                {
                }
            }
        }
        catch (Throwable t)
        {
            System.out.println("[Spawner Plus] Could not inspect Component factories: " + t);
        }

        return null;
    }

    private static Object invokeStaticStringComponentFactory(Class<?> componentClass, String methodName, String text)
    {
        try
        {
            // getMethod sees public methods only, including inherited ones. A missing name throws,
            // and the catch below turns that into null so the caller tries the next name.
            Method method = componentClass.getMethod(methodName, String.class);

            if (!componentClass.isAssignableFrom(method.getReturnType()))
            {
                return null;
            }

            method.setAccessible(true);
            return method.invoke(null, text);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Each public method on the runtime class with this name and arity whose parameters accept the
     * arguments is invoked in turn. It returns true at the first call that does not throw, and
     * false if none succeed.
     */
    private static boolean invokeMessageMethod(ServerPlayer player, String methodName, Object... args)
    {
        for (Method method : player.getClass().getMethods())
        {
            if (!method.getName().equals(methodName))
            {
                continue;
            }

            if (method.getParameterCount() != args.length)
            {
                continue;
            }

            Class[] types = method.getParameterTypes();
            boolean matches = true;

            // Booleans may match primitive parameters; nulls match anything.
            for (int index = 0; index < args.length; index++)
            {
                Object arg = args[index];
                Class type = types[index];

                // The boolean argument arrives boxed in the varargs array, and
                // boolean.class.isInstance would reject it. This check lets it match a primitive
                // boolean parameter, which invoke then unboxes.
                if (arg instanceof Boolean && (type == boolean.class || type == Boolean.class))
                {
                    continue;
                }

                // A null argument skips the type check. If the parameter is primitive, invoke
                // fails and the catch below moves on.
                if (arg != null && !type.isInstance(arg))
                {
                    matches = false;
                    break;
                }
            }

            if (!matches)
            {
                continue;
            }

            try
            {
                method.setAccessible(true);
                // An exception from reflection or from inside the called method is swallowed, and
                // the next overload is tried.
                method.invoke(player, args);
                return true;
            }
            catch (Throwable ignored)
            {
            }
        }

        return false;
    }
}
