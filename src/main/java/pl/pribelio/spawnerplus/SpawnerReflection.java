/*
 * Reads and writes a spawner's delay, count and range values through reflection, addressing the
 * non-static int fields of BaseSpawner and its superclasses by their position in a list built once
 * at class load. detect feeds the fields at positions 1 to 4 into SpawnerMode.detect. apply writes
 * the fields at positions 1 to 6 from a mode. Both log and swallow any Throwable, and detect then
 * returns VANILLA.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.BaseSpawner;

public final class SpawnerReflection {
    // Non-static int fields of BaseSpawner, addressed by their position in declaration order.
    private static final List<Field> INT_FIELDS = findIntFields();

    private SpawnerReflection() {
    }

    /**
     * Argument order differs from field order: count (3), nearby limit (4), minimum delay (1),
     * maximum delay (2). A position past the end of the list yields the VANILLA value; with only
     * three fields found, positions 3 and 4 read as VANILLA's count and nearby limit.
     */
    public static SpawnerMode detect(BaseSpawner spawner) {
        try {
            return SpawnerMode.detect(
                    getInt(spawner, 3, SpawnerMode.VANILLA.spawnCount()),
                    getInt(spawner, 4, SpawnerMode.VANILLA.maxNearbyEntities()),
                    getInt(spawner, 1, SpawnerMode.VANILLA.minSpawnDelay()),
                    getInt(spawner, 2, SpawnerMode.VANILLA.maxSpawnDelay())
            );
        } catch (Throwable t) {
            System.out.println("[Spawner Plus] Could not detect spawner mode: " + t);
            return SpawnerMode.VANILLA;
        }
    }

    /**
     * Position 0 is never written. Positions past the list size are skipped silently, so a short
     * list applies only part of the mode.
     */
    public static void apply(BaseSpawner spawner, SpawnerMode mode) {
        try {
            setInt(spawner, 1, mode.minSpawnDelay());
            setInt(spawner, 2, mode.maxSpawnDelay());
            setInt(spawner, 3, mode.spawnCount());
            setInt(spawner, 4, mode.maxNearbyEntities());
            setInt(spawner, 5, mode.requiredPlayerRange());
            setInt(spawner, 6, mode.spawnRange());
        } catch (Throwable t) {
            System.out.println("[Spawner Plus] Could not apply spawner mode: " + t);
        }
    }

    /**
     * Collects fields class by class, starting with BaseSpawner and then its superclasses up to
     * Object, keeping each class's getDeclaredFields order. setAccessible lets getInt and setInt
     * reach private fields. If it throws, the loop stops and the fields gathered so far are kept.
     */
    private static List<Field> findIntFields() {
        List<Field> result = new ArrayList<>();

        try {
            Class<?> current = BaseSpawner.class;
            while (current != null && current != Object.class) {
                for (Field field : current.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (field.getType() != int.class || Modifier.isStatic(modifiers)) {
                        continue;
                    }

                    field.setAccessible(true);
                    result.add(field);
                }

                current = current.getSuperclass();
            }

            System.out.println("[Spawner Plus] BaseSpawner int fields detected: " + result.size());
        } catch (Throwable t) {
            System.out.println("[Spawner Plus] Could not inspect BaseSpawner fields: " + t);
        }

        return result;
    }

    /**
     * The bounds check turns a short field list into the fallback value instead of an
     * IndexOutOfBoundsException.
     */
    private static int getInt(BaseSpawner spawner, int index, int fallback) throws IllegalAccessException {
        if (index < 0 || index >= INT_FIELDS.size()) {
            return fallback;
        }

        return INT_FIELDS.get(index).getInt(spawner);
    }

    private static void setInt(BaseSpawner spawner, int index, int value) throws IllegalAccessException {
        if (index < 0 || index >= INT_FIELDS.size()) {
            return;
        }

        INT_FIELDS.get(index).setInt(spawner, value);
    }
}
