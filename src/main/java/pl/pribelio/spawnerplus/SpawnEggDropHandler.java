/*
 * Drops a spawn egg where a mob dies, reaching the Fabric kill event and most game members through
 * reflection. registerDeathEvent installs a dynamic proxy as the post-kill listener. The proxy
 * sorts the event arguments by type into level, damage source, victim and other entity, then
 * schedules the work 25 ms later on a daemon thread. That thread hands the work to the server's
 * execute method, where tryDropSpawnEgg applies the config rules, a five-second per-entity dedupe
 * window and one random roll, and derives an egg item path from the entity type's text. dropNow
 * then resolves the item, builds an ItemStack and an ItemEntity, and adds the entity to the level,
 * while static concurrent maps cache item lookups, failed lookups and execute methods.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class SpawnEggDropHandler {
    /**
     * Span in milliseconds during which a second drop for the same entity id is refused;
     * alreadyDroppedFor reads it and markDropped also uses it to prune old entries.
     */
    private static final long DROP_ONCE_WINDOW_MS = 5_000L;
    /**
     * Maps an entity id, or the identity hash when no id getter answers, to the time of its last
     * drop; markDropped prunes entries older than the window.
     */
    private static final Map<Integer, Long> DROPPED_RECENTLY = new ConcurrentHashMap<>();
    /**
     * Keyed by the lowercased egg path, for example "zombie_spawn_egg"; holds whatever object the
     * lookup strategies returned.
     */
    private static final Map<String, Object> SPAWN_EGG_CACHE = new ConcurrentHashMap<>();
    /**
     * Negative cache: once all three lookup strategies fail for a key, that key is never searched
     * again for the life of the process.
     */
    private static final Set<String> FAILED_SPAWN_EGG_LOOKUPS = ConcurrentHashMap.newKeySet();
    /**
     * ConcurrentHashMap.computeIfAbsent stores nothing when the mapping returns null, so a server
     * class with no usable execute method is searched again on every call.
     */
    private static final Map<Class<?>, Method> SERVER_EXECUTE_METHOD_CACHE = new ConcurrentHashMap<>();

    /**
     * One worker thread, so deferred tasks run one at a time in delay order; the daemon flag keeps
     * the thread from holding the JVM open at shutdown.
     */
    private static final ScheduledExecutorService DEFERRED_DROP_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "Spawner Plus Deferred Drops");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Set before registration is attempted, so a failed registration is not retried by later
     * calls.
     */
    private static volatile boolean deathEventRegistered = false;
    /**
     * Captures the path after "entity.minecraft." or "minecraft:" in an entity type's text, for
     * example "entity.minecraft.zombie" gives "zombie"; the characters allowed stop the match at
     * spaces and brackets.
     */
    private static final Pattern ENTITY_ID_PATTERN = Pattern.compile("(?:entity\\.minecraft\\.|minecraft:)([a-z0-9_./-]+)");

    private SpawnEggDropHandler() {
    }

    public static void registerDeathEvent() {
        if (deathEventRegistered) {
            return;
        }

        deathEventRegistered = true;

        // Failure here only logs; the rest of the class then never runs, because the proxy handler
        // is the sole entry into the drop logic.
        boolean registered = registerFabricEvent(
                "net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents",
                "AFTER_KILLED_OTHER_ENTITY",
                "net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents$AfterKilledOtherEntity",
                "fabric_after_killed_other_entity"
        );

        if (!registered) {
            System.out.println("[Spawner Plus] Could not register Fabric post-kill event. Spawn egg drops will not run until this is fixed.");
        }
    }

    /**
     * Reads the static event field, finds the listener interface and a register method, then
     * registers a proxy for it; any throwable along the way is logged and turned into false.
     */
    private static boolean registerFabricEvent(String eventClassName, String eventFieldName, String listenerClassName, String sourceName) {
        try {
            Class<?> eventClass = Class.forName(eventClassName);
            Field eventField = eventClass.getField(eventFieldName);
            eventField.setAccessible(true);
            Object event = eventField.get(null);
            if (event == null) {
                return false;
            }

            // The event instance is passed so its invoker can serve as a last resort when neither
            // the named class nor the field's generic type yields an interface.
            Class<?> listenerClass = resolveListenerType(listenerClassName, eventField, event);
            if (listenerClass == null || !listenerClass.isInterface()) {
                return false;
            }

            Method registerMethod = findRegisterMethod(event, listenerClass);
            if (registerMethod == null) {
                return false;
            }

            // Methods declared by Object are answered locally, so logging, hashing or comparing
            // the proxy never runs the drop logic; equals is identity against the first argument.
            InvocationHandler handler = (proxy, method, methodArgs) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "toString" -> "SpawnerPlusPostKillListener(" + sourceName + ")";
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == (methodArgs == null || methodArgs.length == 0 ? null : methodArgs[0]);
                        default -> null;
                    };
                }

                // Any other method of the listener interface counts as the kill callback, and its
                // arguments are matched by type rather than by position.
                handlePostKillEventArgs(methodArgs, sourceName);

                // Gives neutral results to the caller: true for boolean returns, 0 for int
                // returns, and null otherwise, which covers void callbacks.
                Class<?> returnType = method.getReturnType();
                if (returnType == boolean.class || returnType == Boolean.class) {
                    return true;
                }
                if (returnType == int.class || returnType == Integer.class) {
                    return 0;
                }
                return null;
            };

            // Defined in the listener's own class loader, so the proxy interface resolves to the
            // same Class the register method expects.
            Object listenerProxy = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class<?>[]{listenerClass},
                    handler
            );

            registerMethod.setAccessible(true);
            registerMethod.invoke(event, listenerProxy);
            System.out.println("[Spawner Plus] Registered Fabric post-kill event: " + eventClassName + "." + eventFieldName);
            return true;
        } catch (Throwable throwable) {
            System.out.println("[Spawner Plus] Could not register Fabric post-kill event " + eventClassName + "." + eventFieldName + ": " + throwable);
            return false;
        }
    }

    /**
     * Returns at once a one-argument register whose parameter accepts the listener type or is
     * Object. Otherwise it keeps the last other one-argument register seen as a fallback; invoking
     * that fallback may throw, which registerFabricEvent catches.
     */
    private static Method findRegisterMethod(Object event, Class<?> listenerClass) {
        Method fallback = null;
        for (Method method : event.getClass().getMethods()) {
            if (!method.getName().equals("register") || method.getParameterCount() != 1) {
                continue;
            }

            Class<?> parameterType = method.getParameterTypes()[0];
            if (parameterType.isAssignableFrom(listenerClass) || parameterType == Object.class) {
                return method;
            }
            fallback = method;
        }
        return fallback;
    }

    /**
     * Tries three sources in order and returns the first interface found: the named class, the
     * field's single type argument (for example Event<AfterKilledOtherEntity>), and the interfaces
     * of the event's invoker object.
     */
    private static Class<?> resolveListenerType(String preferredName, Field eventField, Object event) {
        try {
            Class<?> preferred = Class.forName(preferredName);
            if (preferred.isInterface()) {
                return preferred;
            }
        } catch (Throwable ignored) {
            // Continue with field-generics-based fallback below.
        }

        try {
            if (eventField.getGenericType() instanceof ParameterizedType parameterizedType) {
                Type[] typeArguments = parameterizedType.getActualTypeArguments();
                if (typeArguments.length == 1) {
                    Class<?> generic = typeToClass(typeArguments[0]);
                    if (generic != null && generic.isInterface()) {
                        return generic;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Continue with invoker-proxy fallback below.
        }

        try {
            Method invokerMethod = event.getClass().getMethod("invoker");
            Object invoker = invokerMethod.invoke(event);
            if (invoker == null) {
                return null;
            }

            // Interfaces whose names start with "java." are skipped so that marker types are not
            // taken as the listener; the first remaining interface wins.
            for (Class<?> type : invoker.getClass().getInterfaces()) {
                if (!type.getName().startsWith("java.")) {
                    return type;
                }
            }
        } catch (Throwable ignored) {
            return null;
        }

        return null;
    }

    /**
     * Reduces a type argument to its raw class; wildcards and type variables give null, which
     * makes the caller move on to the invoker fallback.
     */
    private static Class<?> typeToClass(Type type) {
        if (type instanceof Class<?> clazz) {
            return clazz;
        }
        if (type instanceof ParameterizedType parameterizedType) {
            Type raw = parameterizedType.getRawType();
            if (raw instanceof Class<?> clazz) {
                return clazz;
            }
        }
        return null;
    }

    /**
     * Sorts the callback arguments by type; when several arguments share a type, the last
     * ServerLevel and the last DamageSource are kept.
     */
    private static void handlePostKillEventArgs(Object[] eventArgs, String sourceName) {
        if (eventArgs == null || eventArgs.length == 0) {
            return;
        }

        ServerLevel level = null;
        DamageSource source = null;
        LivingEntity entity = null;
        Entity directEntity = null;

        for (Object object : eventArgs) {
            if (object instanceof ServerLevel serverLevel) {
                level = serverLevel;
            } else if (object instanceof DamageSource damageSource) {
                source = damageSource;
            }
        }

        // The last LivingEntity argument becomes the victim, so this relies on the killed entity
        // coming after the killer in the callback's argument order.
        for (Object object : eventArgs) {
            if (object instanceof LivingEntity livingEntity) {
                entity = livingEntity;
            }
        }

        if (entity == null) {
            return;
        }

        // Picks the other entity: a player ends the scan at once, otherwise the last non-victim
        // entity is kept, so a killing player is preferred over other arguments.
        for (Object object : eventArgs) {
            if (object instanceof Entity candidate && candidate != entity) {
                directEntity = candidate;
                if (candidate instanceof Player || candidate instanceof ServerPlayer) {
                    break;
                }
            }
        }

        enqueuePostKillProcessing(entity, level, source, directEntity, sourceName);
    }

    /**
     * Falls back to the victim's own level when the event gave none; with no ServerLevel or no
     * server object, nothing is scheduled.
     */
    private static void enqueuePostKillProcessing(LivingEntity entity, ServerLevel level, DamageSource source, Entity directEntity, String sourceName) {
        ServerLevel targetLevel = level != null ? level : getServerLevel(entity);
        if (targetLevel == null) {
            return;
        }

        Object server = invokeNoArg(targetLevel, "getServer", "server");
        if (server == null) {
            return;
        }

        // The drop runs at least 25 ms after the event returns, and only through the server's
        // execute method, because the executor thread only waits and forwards.
        DEFERRED_DROP_EXECUTOR.schedule(() ->
                executeOnServer(server, () -> tryDropSpawnEgg(entity, targetLevel, source, directEntity, sourceName)),
                25L,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Silently does nothing when the server class has no usable execute(Runnable); reflective
     * invocation errors are logged rather than thrown to the executor thread.
     */
    private static void executeOnServer(Object server, Runnable runnable) {
        Method executeMethod = SERVER_EXECUTE_METHOD_CACHE.computeIfAbsent(server.getClass(), SpawnEggDropHandler::findServerExecuteMethod);
        if (executeMethod == null) {
            return;
        }

        try {
            executeMethod.invoke(server, runnable);
        } catch (Throwable throwable) {
            System.out.println("[Spawner Plus] Could not queue deferred spawn egg drop on server thread: " + throwable);
        }
    }

    /**
     * Takes the first execute(Runnable) in allMethods order, which lists the class's own
     * declarations before its superclasses'. If making it accessible fails, the search continues.
     */
    private static Method findServerExecuteMethod(Class<?> serverClass) {
        for (Method method : allMethods(serverClass)) {
            if (!method.getName().equals("execute") || method.getParameterCount() != 1) {
                continue;
            }

            if (method.getParameterTypes()[0] == Runnable.class) {
                try {
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                    // Continue looking for another accessible execute method.
                }
            }
        }

        return null;
    }

    /**
     * Applies its gates in order: player victim, non-Mob, no server level, player-kill rule,
     * persistence rule, dedupe, then the random roll. Every throwable is logged so the server task
     * never propagates an exception.
     */
    private static void tryDropSpawnEgg(LivingEntity entity, ServerLevel levelIfKnown, DamageSource source, Entity directEntity, String sourceName) {
        try {
            SpawnerPlusConfig config = SpawnerPlus.config();

            if (entity instanceof Player) {
                return;
            }

            if (!(entity instanceof Mob)) {
                return;
            }

            ServerLevel level = levelIfKnown != null ? levelIfKnown : getServerLevel(entity);
            if (level == null) {
                return;
            }

            // The entity found among the event arguments takes precedence; findPlayerKiller only
            // inspects the damage source and kill credit when the event supplied no other entity.
            Entity killer = directEntity != null ? directEntity : findPlayerKiller(entity, source);
            boolean playerKilled = killer instanceof ServerPlayer || killer instanceof Player;
            // Setting either chance to 1 or more counts as a request to always drop, and that
            // skips the player-kill requirement below.
            boolean alwaysDropRequested = config.spawnEggDropChance() >= 1.0
                    || config.spawnEggDropChancePerLootingLevel() >= 1.0;

            if (config.requirePlayerKill() && !playerKilled && !alwaysDropRequested) {
                return;
            }

            // Mobs that report persistence as required are skipped when dropEggsFromSpawnerMobs is
            // off; a missing getter counts as not persistent.
            if (!config.dropEggsFromSpawnerMobs() && isPersistenceRequired(entity)) {
                return;
            }

            if (alreadyDroppedFor(entity)) {
                return;
            }

            // Worked example: base 0.05, 0.02 per level and max level 3 give a ceiling of 0.05 + 3
            // × 0.02 = 0.11. Each chance is clamped to [0, 1], and a negative max level becomes 0.
            double baseChance = Math.max(0.0D, Math.min(1.0D, config.spawnEggDropChance()));
            double chancePerLootingLevel = Math.max(0.0D, config.spawnEggDropChancePerLootingLevel());
            int maxLootingLevel = Math.max(0, config.maxLootingBonusLevel());
            double alwaysDropChance = Math.max(0.0D, Math.min(1.0D, baseChance + (maxLootingLevel * chancePerLootingLevel)));

            // One random number decides the outcome, so looting only widens the band above the
            // base chance instead of adding a second roll.
            double random = Math.random();
            // Rolls at or above the ceiling are rejected before the looting level is read, and a
            // zero ceiling never drops.
            if (alwaysDropChance <= 0.0D || random >= alwaysDropChance) {
                return;
            }

            // Continuing the example, a roll of 0.08 passes with looting 2 (limit 0.09) but fails
            // with looting 1 (limit 0.07); rolls under 0.05 drop without reading looting.
            if (random >= baseChance) {
                // The looting level is clamped to [0, maxLootingLevel], so enchantments above the
                // configured cap add nothing more.
                int lootingLevel = Math.min(Math.max(0, LootingUtil.getLootingLevel(killer, source)), maxLootingLevel);
                double lootingChance = Math.max(0.0D, Math.min(1.0D, baseChance + (lootingLevel * chancePerLootingLevel)));
                if (random >= lootingChance) {
                    return;
                }
            }

            String itemId = entityToSpawnEggPath(entity);
            if (itemId == null) {
                System.out.println("[Spawner Plus] Spawn egg drop skipped: no entity id for " + entity.getClass().getName());
                return;
            }

            // A coordinate whose getter is missing falls back to 0; the egg spawns a quarter block
            // above the recorded height.
            double x = safeDouble(entity, 0.0D, "getX", "x");
            double y = safeDouble(entity, 0.0D, "getY", "y") + 0.25D;
            double z = safeDouble(entity, 0.0D, "getZ", "z");

            // Marked before the drop is enqueued, so a second kill event within the window is
            // refused even if dropNow later fails to create the item.
            markDropped(entity);
            enqueueDrop(level, itemId, x, y, z, sourceName);
        } catch (Throwable throwable) {
            System.out.println("[Spawner Plus] Spawn egg drop failed safely: " + throwable);
        }
    }

    /**
     * Tries every execute(Runnable) in turn, with no cache, until one accepts the task; when none
     * does, the task runs on the calling thread.
     */
    private static void enqueueDrop(ServerLevel level, String itemId, double x, double y, double z, String sourceName) {
        Runnable task = () -> dropNow(level, itemId, x, y, z, sourceName);

        Object server = invokeNoArg(level, "getServer", "server");
        if (server != null) {
            for (Method method : allMethods(server.getClass())) {
                if (method.getName().equals("execute") && method.getParameterCount() == 1 && method.getParameterTypes()[0] == Runnable.class) {
                    try {
                        method.setAccessible(true);
                        method.invoke(server, task);
                        return;
                    } catch (Throwable ignored) {
                        // Try next execute method.
                    }
                }
            }
        }

        // No usable server executor: run directly.
        task.run();
    }

    /**
     * Resolves the item, then the stack, then the entity, then adds it to the level; each failed
     * step logs and ends the drop.
     */
    private static void dropNow(ServerLevel level, String itemId, double x, double y, double z, String sourceName) {
        try {
            Object item = findSpawnEggItem(itemId);

            if (item == null) {
                System.out.println("[Spawner Plus] No spawn egg item found for: minecraft:" + itemId + " source=" + sourceName);
                return;
            }

            Object stack = createItemStack(item);
            if (stack == null) {
                System.out.println("[Spawner Plus] Could not create ItemStack for spawn egg: " + item + " class=" + item.getClass().getName());
                return;
            }

            Object itemEntity = createItemEntity(level, x, y, z, stack);
            if (itemEntity == null) {
                System.out.println("[Spawner Plus] Could not create ItemEntity for spawn egg: " + item);
                return;
            }

            if (!addFreshEntity(level, itemEntity)) {
                System.out.println("[Spawner Plus] Could not add spawn egg ItemEntity to level: " + item);
            }
        } catch (Throwable throwable) {
            System.out.println("[Spawner Plus] Queued spawn egg drop failed safely: " + throwable);
        }
    }

    /**
     * Yields null for a client-side level or when no known level getter answers, which makes
     * callers skip the drop.
     */
    private static ServerLevel getServerLevel(LivingEntity entity) {
        Object level = invokeNoArg(entity, "level", "getLevel", "getCommandSenderWorld");
        return level instanceof ServerLevel serverLevel ? serverLevel : null;
    }

    private static String entityToSpawnEggPath(LivingEntity entity) {
        Object type = invokeNoArg(entity, "getType", "type");
        if (type == null) {
            return null;
        }

        return entityTypeToSpawnEggPath(type);
    }

    /**
     * Derives an egg path from the type's string form; when the regex matches several times, the
     * last match wins, for example "entity.minecraft.zombie_villager" gives
     * "zombie_villager_spawn_egg".
     */
    private static String entityTypeToSpawnEggPath(Object type) {
        String text = String.valueOf(type).toLowerCase(Locale.ROOT);

        String id = null;
        Matcher matcher = ENTITY_ID_PATTERN.matcher(text);
        while (matcher.find()) {
            id = matcher.group(1);
        }

        // Without a match, the text is cut after its last slash, then its last dot, then its last
        // colon: "mod.thing:bat" gives "bat". Each cut is skipped when the character ends the
        // string.
        if (id == null || id.isBlank()) {
            id = text;
            int slash = id.lastIndexOf('/');
            if (slash >= 0 && slash + 1 < id.length()) {
                id = id.substring(slash + 1);
            }
            int dot = id.lastIndexOf('.');
            if (dot >= 0 && dot + 1 < id.length()) {
                id = id.substring(dot + 1);
            }
            int colon = id.lastIndexOf(':');
            if (colon >= 0 && colon + 1 < id.length()) {
                id = id.substring(colon + 1);
            }
        }

        // Removes characters outside the id alphabet and keeps only the part after the last slash,
        // so namespaced paths reduce to their final segment.
        id = id.replaceAll("[^a-z0-9_./-]", "");
        if (id.contains("/")) {
            id = id.substring(id.lastIndexOf('/') + 1);
        }

        if (id.isBlank()) {
            return null;
        }

        // The suffix is not doubled when the derived id already names an egg.
        return id.endsWith("_spawn_egg") ? id : id + "_spawn_egg";
    }

    /**
     * Only a Boolean true counts; a missing method or any other result means not persistent.
     */
    private static boolean isPersistenceRequired(LivingEntity entity) {
        Object result = invokeNoArg(entity, "isPersistenceRequired", "requiresCustomPersistence", "isPersistent");
        return result instanceof Boolean bool && bool;
    }

    /**
     * Checks the positive cache, then the negative cache, then tries field name, registry id and
     * full scan in order; the outcome is cached either way, so a key is resolved at most once.
     */
    private static Object findSpawnEggItem(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return null;
        }

        String key = itemId.toLowerCase(Locale.ROOT);
        Object cached = SPAWN_EGG_CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        if (FAILED_SPAWN_EGG_LOOKUPS.contains(key)) {
            return null;
        }

        Object item = findSpawnEggItemByFieldName(key);
        if (item == null) {
            item = findSpawnEggItemByRegistryId(key);
        }

        if (item == null) {
            item = findSpawnEggItemByScanningItems(key);
        }

        if (item != null) {
            SPAWN_EGG_CACHE.put(key, item);
        } else {
            FAILED_SPAWN_EGG_LOOKUPS.add(key);
        }
        return item;
    }

    /**
     * The exact lookup turns "zombie_spawn_egg" into the constant name ZOMBIE_SPAWN_EGG on Items.
     */
    private static Object findSpawnEggItemByFieldName(String itemId) {
        try {
            Class<?> itemsClass = Class.forName("net.minecraft.world.item.Items");
            String wanted = itemId.toUpperCase(Locale.ROOT);

            try {
                Field field = itemsClass.getField(wanted);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value != null) {
                    return value;
                }
            } catch (Throwable ignored) {
                // Try fuzzy field match below.
            }

            // The fuzzy pass takes the first static field whose lowercased name contains the id,
            // since equals and endsWith both imply contains; getDeclaredFields gives no guaranteed
            // order.
            for (Field field : itemsClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                String fieldName = field.getName().toLowerCase(Locale.ROOT);
                if (fieldName.equals(itemId) || fieldName.endsWith(itemId) || fieldName.contains(itemId)) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(null);
                        if (value != null) {
                            return value;
                        }
                    } catch (Throwable ignored) {
                        // Keep scanning.
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Builds the id minecraft:<path>, then tries every one-argument registry method that accepts
     * it. A result counts only when its debug text contains the path, which filters out default
     * entries returned for unknown ids.
     */
    private static Object findSpawnEggItemByRegistryId(String itemId) {
        Object id = createResourceLocation("minecraft", itemId);
        if (id == null) {
            return null;
        }

        Object registry = findItemRegistry();
        if (registry == null) {
            return null;
        }

        for (Method method : allMethods(registry.getClass())) {
            if (method.getParameterCount() != 1) {
                continue;
            }

            if (!method.getParameterTypes()[0].isInstance(id)) {
                continue;
            }

            String name = method.getName().toLowerCase(Locale.ROOT);
            // Every listed name also contains "get", so in effect this admits any method whose
            // name contains "get".
            if (!(name.equals("get") || name.equals("getvalue") || name.equals("getoptional") || name.equals("getholder") || name.contains("get"))) {
                continue;
            }

            try {
                method.setAccessible(true);
                Object result = method.invoke(registry, id);
                result = unwrapOptionalOrHolder(result);
                if (result != null && itemDebugText(result).toLowerCase(Locale.ROOT).contains(itemId)) {
                    return result;
                }
            } catch (Throwable ignored) {
                // Try another registry method.
            }
        }

        return null;
    }

    /**
     * Last resort: the first static Items value whose debug text contains the path, so a broader
     * item whose text happens to include the path can also match.
     */
    private static Object findSpawnEggItemByScanningItems(String itemId) {
        try {
            Class<?> itemsClass = Class.forName("net.minecraft.world.item.Items");

            for (Field field : itemsClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value == null) {
                        continue;
                    }

                    String text = itemDebugText(value).toLowerCase(Locale.ROOT);
                    if (text.contains(itemId)) {
                        return value;
                    }
                } catch (Throwable ignored) {
                    // Keep scanning.
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Prefers public fields named ITEM or ITEMS, then any static field whose name, class and text
     * together mention both "item" and "registr".
     */
    private static Object findItemRegistry() {
        try {
            Class<?> registriesClass = Class.forName("net.minecraft.core.registries.BuiltInRegistries");

            for (String fieldName : new String[]{"ITEM", "ITEMS"}) {
                try {
                    Field field = registriesClass.getField(fieldName);
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value != null) {
                        return value;
                    }
                } catch (Throwable ignored) {
                    // Try next field name.
                }
            }

            for (Field field : registriesClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }

                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value == null) {
                        continue;
                    }

                    String text = (field.getName() + " " + value.getClass().getName() + " " + String.valueOf(value)).toLowerCase(Locale.ROOT);
                    if (text.contains("item") && text.contains("registr")) {
                        return value;
                    }
                } catch (Throwable ignored) {
                    // Keep scanning.
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Tries the factories in the listed order, then the constructors. Two-string forms receive
     * namespace and path, and one-string forms receive "minecraft:zombie_spawn_egg"; a null
     * returned by a factory is passed back as the result and ends the search.
     */
    private static Object createResourceLocation(String namespace, String path) {
        try {
            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");

            for (String methodName : new String[]{"fromNamespaceAndPath", "of", "parse", "tryParse"}) {
                for (Method method : allMethods(resourceLocationClass)) {
                    if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(methodName)) {
                        continue;
                    }

                    Class<?>[] parameters = method.getParameterTypes();
                    try {
                        method.setAccessible(true);
                        if (parameters.length == 2 && parameters[0] == String.class && parameters[1] == String.class) {
                            return method.invoke(null, namespace, path);
                        }
                        if (parameters.length == 1 && parameters[0] == String.class) {
                            return method.invoke(null, namespace + ":" + path);
                        }
                    } catch (Throwable ignored) {
                        // Try next factory method.
                    }
                }
            }

            for (Constructor<?> constructor : resourceLocationClass.getDeclaredConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                try {
                    constructor.setAccessible(true);
                    if (parameters.length == 2 && parameters[0] == String.class && parameters[1] == String.class) {
                        return constructor.newInstance(namespace, path);
                    }
                    if (parameters.length == 1 && parameters[0] == String.class) {
                        return constructor.newInstance(namespace + ":" + path);
                    }
                } catch (Throwable ignored) {
                    // Try next constructor.
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Unwraps one level only: an Optional yields its contents or null, otherwise the first of
     * value, get or getValue that returns a different non-null object; failing both, the input is
     * returned unchanged.
     */
    private static Object unwrapOptionalOrHolder(Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof Optional<?> optional) {
            return optional.orElse(null);
        }

        for (String methodName : new String[]{"value", "get", "getValue"}) {
            Object next = invokeNoArg(value, methodName);
            if (next != null && next != value) {
                return next;
            }
        }

        return value;
    }

    /**
     * Joins toString, the class name and any non-null results of several getters into one string
     * that the lookups search for the item path.
     */
    private static String itemDebugText(Object item) {
        StringBuilder builder = new StringBuilder();
        builder.append(item);
        builder.append(' ').append(item.getClass().getName());

        for (String getter : new String[]{"getDescriptionId", "getName", "getDefaultDescription", "getHoverName", "builtInRegistryHolder"}) {
            Object value = invokeNoArg(item, getter);
            if (value != null) {
                builder.append(' ').append(value);
            }
        }

        return builder.toString();
    }

    /**
     * Uses the first public constructor taking the item alone or the item with an int count, which
     * is given 1.
     */
    private static Object createItemStack(Object item) {
        try {
            Class<?> stackClass = Class.forName("net.minecraft.world.item.ItemStack");
            for (Constructor<?> constructor : stackClass.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                try {
                    if (parameters.length == 1 && parameters[0].isInstance(item)) {
                        constructor.setAccessible(true);
                        return constructor.newInstance(item);
                    }

                    if (parameters.length == 2 && parameters[0].isInstance(item) && isIntType(parameters[1])) {
                        constructor.setAccessible(true);
                        return constructor.newInstance(item, 1);
                    }
                } catch (Throwable ignored) {
                    // Try next ItemStack constructor.
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Requires the first five parameters to match level, three doubles and the stack, but always
     * passes exactly five arguments; constructors with more parameters therefore throw and are
     * skipped.
     */
    private static Object createItemEntity(ServerLevel level, double x, double y, double z, Object stack) {
        try {
            Class<?> itemEntityClass = Class.forName("net.minecraft.world.entity.item.ItemEntity");
            for (Constructor<?> constructor : itemEntityClass.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length < 5) {
                    continue;
                }

                if (!parameters[0].isInstance(level) || !isDoubleType(parameters[1]) || !isDoubleType(parameters[2]) || !isDoubleType(parameters[3]) || !parameters[4].isInstance(stack)) {
                    continue;
                }

                try {
                    constructor.setAccessible(true);
                    return constructor.newInstance(level, x, y, z, stack);
                } catch (Throwable ignored) {
                    // Try next ItemEntity constructor.
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Reports success when a matching addFreshEntity ran and returned either a non-Boolean result
     * or true; false when none ran.
     */
    private static boolean addFreshEntity(ServerLevel level, Object itemEntity) {
        for (Method method : allMethods(level.getClass())) {
            if (!method.getName().equals("addFreshEntity") || method.getParameterCount() != 1) {
                continue;
            }

            Class<?> parameterType = method.getParameterTypes()[0];
            if (!parameterType.isInstance(itemEntity)) {
                continue;
            }

            try {
                method.setAccessible(true);
                Object result = method.invoke(level, itemEntity);
                return !(result instanceof Boolean bool) || bool;
            } catch (Throwable ignored) {
                // Try next addFreshEntity method.
            }
        }

        return false;
    }

    /**
     * Prefers a player from the damage source, then a player credited on the victim, and otherwise
     * returns whichever non-player entity was found first.
     */
    private static Entity findPlayerKiller(LivingEntity entity, DamageSource source) {
        // Each name list stops at the first getter that exists, even when that getter returns
        // null, so later names are tried only when earlier ones are absent or throw.
        Entity direct = invokeEntityGetter(source, "getEntity", "getDirectEntity", "getCausingEntity", "getAttacker");
        if (direct instanceof ServerPlayer || direct instanceof Player) {
            return direct;
        }

        Entity killCredit = invokeEntityGetter(entity, "getKillCredit", "getLastHurtByMob", "getLastAttacker", "getLastHurtByPlayer");
        if (killCredit instanceof ServerPlayer || killCredit instanceof Player) {
            return killCredit;
        }

        return direct != null ? direct : killCredit;
    }

    private static Entity invokeEntityGetter(Object target, String... names) {
        Object result = invokeNoArg(target, names);
        return result instanceof Entity entity ? entity : null;
    }

    /**
     * For each name, walks declared methods up the class chain and then public methods, which also
     * reaches interface defaults. The first successful invocation is returned even when its result
     * is null; exceptions move on to the next class or name.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }

        for (String name : names) {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    if (method.getParameterCount() != 0) {
                        continue;
                    }

                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                    // Try next class in hierarchy.
                }
            }

            try {
                Method method = target.getClass().getMethod(name);
                if (method.getParameterCount() != 0) {
                    continue;
                }

                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
                // Try next method name.
            }
        }

        return null;
    }

    /**
     * Any non-Number result, including null, gives the fallback value.
     */
    private static double safeDouble(Object target, double fallback, String... names) {
        Object value = invokeNoArg(target, names);
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    /**
     * Refuses a drop only when the previous one for this id lies strictly less than the window
     * ago.
     */
    private static boolean alreadyDroppedFor(LivingEntity entity) {
        int id = safeEntityId(entity);
        long now = System.currentTimeMillis();
        Long previous = DROPPED_RECENTLY.get(id);
        return previous != null && now - previous < DROP_ONCE_WINDOW_MS;
    }

    /**
     * Records the drop and then prunes entries older than the window, so the map only holds recent
     * drops.
     */
    private static void markDropped(LivingEntity entity) {
        long now = System.currentTimeMillis();
        DROPPED_RECENTLY.put(safeEntityId(entity), now);
        DROPPED_RECENTLY.entrySet().removeIf(entry -> now - entry.getValue() > DROP_ONCE_WINDOW_MS);
    }

    /**
     * Without a numeric id getter, the identity hash of the entity object keys the dedupe map.
     */
    private static int safeEntityId(LivingEntity entity) {
        Object value = invokeNoArg(entity, "getId", "id");
        return value instanceof Number number ? number.intValue() : System.identityHashCode(entity);
    }

    private static boolean isDoubleType(Class<?> type) {
        return type == double.class || type == Double.class;
    }

    private static boolean isIntType(Class<?> type) {
        return type == int.class || type == Integer.class;
    }

    /**
     * Keys by name plus parameter types, so a subclass declaration hides the superclass one it
     * overrides. Public methods, including inherited interface methods, are added last; insertion
     * order gives the search order callers rely on.
     */
    private static Method[] allMethods(Class<?> type) {
        LinkedHashMap<String, Method> methods = new LinkedHashMap<>();
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                methods.putIfAbsent(method.getName() + Arrays.toString(method.getParameterTypes()), method);
            }
            current = current.getSuperclass();
        }
        for (Method method : type.getMethods()) {
            methods.putIfAbsent(method.getName() + Arrays.toString(method.getParameterTypes()), method);
        }
        return methods.values().toArray(new Method[0]);
    }
}
