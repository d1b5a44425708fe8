/*
 * Resolves "pass" and "success" InteractionResult values once, at class load, by reflection,
 * whether the type exposes them as enum constants or as static fields. collectValues gathers
 * candidates, de-duplicated by identity. findPass and findSuccess search each candidate's name and
 * toString text for keywords, then fall back to list positions. VALUES is declared before PASS and
 * SUCCESS, so static initialisation fills it before the finders read it. pass() and success()
 * return the stored values, which are null when no constants were found.
 */
package pl.pribelio.spawnerplus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.InteractionResult;

public final class InteractionResults
{
    private static final List<Entry> VALUES = collectValues();
    private static final InteractionResult PASS = findPass();
    private static final InteractionResult SUCCESS = findSuccess();

    private InteractionResults()
    {
    }

    public static InteractionResult pass()
    {
        return PASS;
    }

    public static InteractionResult success()
    {
        return SUCCESS;
    }

    private static List<Entry> collectValues()
    {
        List<Entry> values = new ArrayList<>();

        try
        {
            // getEnumConstants returns null when InteractionResult is not an enum; the
            // static-field pass below then supplies the values.
            Object[] enumConstants = InteractionResult.class.getEnumConstants();

            if (enumConstants != null)
            {
                for (Object value : enumConstants)
                {
                    if (value instanceof InteractionResult result)
                    {
                        // String.valueOf records the constant's toString as its name.
                        add(values, String.valueOf(value), result);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            System.out.println("[Spawner Plus] InteractionResult enum constants unavailable: " + t);
        }

        try
        {
            // Enum constants are also static fields of their own type, so this pass finds them
            // again. add's identity check keeps the first, enum-derived entry.
            for (Field field : InteractionResult.class.getDeclaredFields())
            {
                if (!Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }

                if (!InteractionResult.class.isAssignableFrom(field.getType()))
                {
                    continue;
                }

                // The catch sits outside the loop, so one field that cannot be opened or read ends
                // the scan, keeping the entries found so far.
                field.setAccessible(true);
                Object value = field.get(null);

                if (value instanceof InteractionResult result)
                {
                    add(values, field.getName(), result);
                }
            }
        }
        catch (Throwable t)
        {
            System.out.println("[Spawner Plus] Could not inspect InteractionResult fields: " + t);
        }

        if (values.isEmpty())
        {
            System.out.println("[Spawner Plus] Warning: no InteractionResult constants detected.");
        }
        else
        {
            System.out.println("[Spawner Plus] InteractionResult constants detected: " + values.size());
        }

        return values;
    }

    /**
     * Duplicates are detected by reference, and the first name registered for a value is kept.
     */
    private static void add(List<Entry> values, String name, InteractionResult result)
    {
        for (Entry entry : values)
        {
            if (entry.result == result)
            {
                return;
            }
        }

        // A null name is stored as an empty string so the search text never contains the word
        // "null".
        values.add(new Entry(name == null ? "" : name, result));
    }

    private static InteractionResult findPass()
    {
        // Terms are matched as substrings. Entries are scanned in list order, so the first entry
        // containing any term wins, not the first term. For example, if entry 0's text contains
        // "empty_hand" and entry 2's contains "pass", entry 0 is returned.
        InteractionResult result = findByText("pass", "try_with_empty", "trywithempty", "empty_hand", "emptyhand");

        if (result != null)
        {
            return result;
        }

        // Without a text match, positions 4, 1 and 0 are tried in that order. byIndex gives null
        // when a position is out of range, so a shorter list falls through to the next position.
        result = byIndex(4);

        if (result != null)
        {
            return result;
        }

        result = byIndex(1);

        if (result != null)
        {
            return result;
        }

        return byIndex(0);
    }

    private static InteractionResult findSuccess()
    {
        InteractionResult result = findByText("success", "sided_success", "success_server", "consume");

        if (result != null)
        {
            return result;
        }

        // Null when VALUES is empty.
        return byIndex(0);
    }

    private static InteractionResult byIndex(int index)
    {
        if (index < 0 || index >= VALUES.size())
        {
            return null;
        }

        return VALUES.get(index).result;
    }

    private static InteractionResult findByText(String... terms)
    {
        for (Entry entry : VALUES)
        {
            // For a constant whose name and toString are both "PASS", the searched text is "pass
            // pass".
            String text = (entry.name + " " + entry.result).toLowerCase(Locale.ROOT);

            for (String term : terms)
            {
                if (text.contains(term))
                {
                    return entry.result;
                }
            }
        }

        return null;
    }

    private static final class Entry
    {
        final String name;
        final InteractionResult result;

        Entry(String name, InteractionResult result)
        {
            this.name = name;
            this.result = result;
        }
    }
}
