/*
 * Loads the mod settings from config/spawner-plus.properties, creating the file from defaults when
 * it is absent. Each key is read with a fallback, and numbers are clamped to a range. The whole
 * file is then rewritten from the resulting record, with English explanatory comments. After the
 * rewrite, load calls SpawnEggDropHandler.registerDeathEvent and returns the record, even when
 * reading or writing failed.
 */
package pl.pribelio.spawnerplus;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

/**
 * Chance fields are fractions clamped to 0..1, and maxLootingBonusLevel is clamped to 0..100 by
 * load.
 */
public record SpawnerPlusConfig(
        double spawnEggDropChance,
        double spawnEggDropChancePerLootingLevel,
        int maxLootingBonusLevel,
        boolean requirePlayerKill,
        boolean dropEggsFromSpawnerMobs,
        boolean enableSilkTouchSpawnerDrop,
        boolean enableShiftRightClickModeChange,
        boolean sendModeChatMessage
) {
    private static final Path CONFIG_PATH = Path.of("config", "spawner-plus.properties");

    public static SpawnerPlusConfig load() {
        Properties props = new Properties();
        try {
            if (Files.notExists(CONFIG_PATH)) {
                // Writing the defaults first lets the read below find a file. If this write
                // throws, the read is skipped, props stays empty and every key takes its default.
                writeEnglishConfig(defaultConfig());
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                props.load(reader);
            }
        } catch (IOException e) {
            System.out.println("[Spawner Plus] Could not read config, using defaults: " + e.getMessage());
        }

        // Fallbacks here repeat the values in defaultConfig. When sendModeChatMessage is missing,
        // blank or unrecognised, the value of sendActionbarMessage is used instead, itself
        // defaulting to true.
        SpawnerPlusConfig config = new SpawnerPlusConfig(
                readDouble(props, "spawnEggDropChance", 0.025D, 0.0D, 1.0D),
                readDouble(props, "spawnEggDropChancePerLootingLevel", 0.015D, 0.0D, 1.0D),
                readInt(props, "maxLootingBonusLevel", 3, 0, 100),
                readBool(props, "requirePlayerKill", true),
                readBool(props, "dropEggsFromSpawnerMobs", true),
                readBool(props, "enableSilkTouchSpawnerDrop", true),
                readBool(props, "enableShiftRightClickModeChange", true),
                readBool(props, "sendModeChatMessage", readBool(props, "sendActionbarMessage", true))
        );

        try {
            // The file is rewritten on every load. Clamped values are written back
            // (spawnEggDropChance=1.5 becomes 1.0), and only the eight listed keys survive, so
            // sendActionbarMessage, other keys and user comments are dropped.
            writeEnglishConfig(config);
        } catch (IOException e) {
            System.out.println("[Spawner Plus] Could not update config file: " + e.getMessage());
        }

        // Runs on every call to load, after the rewrite whether or not it succeeded.
        SpawnEggDropHandler.registerDeathEvent();
        return config;
    }

    private static SpawnerPlusConfig defaultConfig() {
        return new SpawnerPlusConfig(
                0.025D,
                0.015D,
                3,
                true,
                true,
                true,
                true,
                true
        );
    }

    private static void writeEnglishConfig(SpawnerPlusConfig config) throws IOException {
        // The config directory must exist before newBufferedWriter can create the file;
        // createDirectories does nothing if it already exists.
        Files.createDirectories(CONFIG_PATH.getParent());

        // With no open options, newBufferedWriter truncates an existing file, so the text below
        // replaces it entirely.
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            writer.write("# Spawner Plus config\n");
            writer.write("# spawnEggDropChance: base spawn egg drop chance. 0.025 = 2.5%.\n");
            writer.write("# spawnEggDropChancePerLootingLevel: bonus per Looting level. 0.015 = +1.5 percentage points.\n");
            writer.write("# maxLootingBonusLevel: maximum Looting level counted for the bonus. Default 3 = up to Looting III.\n");
            writer.write("# Default chances: Looting 0 = 2.5%, I = 4.0%, II = 5.5%, III = 7.0%.\n");
            writer.write("# requirePlayerKill=true means spawn eggs can only drop when the mob is killed by a player.\n");
            writer.write("# dropEggsFromSpawnerMobs=true means mobs spawned by spawners can also drop spawn eggs.\n");
            writer.write("# enableSilkTouchSpawnerDrop=true means spawners drop as items when broken with Silk Touch.\n");
            writer.write("# enableShiftRightClickModeChange=true enables Shift + right click mode cycling on spawners.\n");
            writer.write("# sendModeChatMessage=true sends the selected mode to chat after Shift + right click.\n");
            writer.write("# Note: to test Looting, set spawnEggDropChance=0 and spawnEggDropChancePerLootingLevel=1.0.\n\n");

            // Doubles are written with Double.toString, so 0.025 appears as 0.025 and a clamped 1
            // appears as 1.0.
            writer.write("spawnEggDropChance=" + config.spawnEggDropChance() + "\n");
            writer.write("spawnEggDropChancePerLootingLevel=" + config.spawnEggDropChancePerLootingLevel() + "\n");
            writer.write("maxLootingBonusLevel=" + config.maxLootingBonusLevel() + "\n");
            writer.write("requirePlayerKill=" + config.requirePlayerKill() + "\n");
            writer.write("dropEggsFromSpawnerMobs=" + config.dropEggsFromSpawnerMobs() + "\n");
            writer.write("enableSilkTouchSpawnerDrop=" + config.enableSilkTouchSpawnerDrop() + "\n");
            writer.write("enableShiftRightClickModeChange=" + config.enableShiftRightClickModeChange() + "\n");
            writer.write("sendModeChatMessage=" + config.sendModeChatMessage() + "\n");
        }
    }

    /**
     * Trims the value and accepts a comma as decimal separator, so "0,05" reads as 0.05. NaN or
     * infinity returns the default without a message. Finite values are clamped: -0.1 becomes 0.0
     * and 1.5 becomes 1.0. Blank or missing keys return the default silently, while unparseable
     * text logs a message first.
     */
    private static double readDouble(Properties props, String key, double defaultValue, double min, double max) {
        String raw = props.getProperty(key);
        if (raw == null || raw.isBlank()) {
            return defaultValue;
        }

        try {
            double value = Double.parseDouble(raw.trim().replace(',', '.'));
            if (!Double.isFinite(value)) {
                return defaultValue;
            }
            return Math.max(min, Math.min(max, value));
        } catch (NumberFormatException e) {
            System.out.println("[Spawner Plus] Invalid config value for " + key + "='" + raw + "', using " + defaultValue);
            return defaultValue;
        }
    }

    /**
     * Out-of-range values are clamped, so 250 becomes 100 and -2 becomes 0. Text with a decimal
     * point such as "3.0" fails Integer.parseInt and falls back to the default with a logged
     * message.
     */
    private static int readInt(Properties props, String key, int defaultValue, int min, int max) {
        String raw = props.getProperty(key);
        if (raw == null || raw.isBlank()) {
            return defaultValue;
        }

        try {
            int value = Integer.parseInt(raw.trim());
            return Math.max(min, Math.min(max, value));
        } catch (NumberFormatException e) {
            System.out.println("[Spawner Plus] Invalid config value for " + key + "='" + raw + "', using " + defaultValue);
            return defaultValue;
        }
    }

    /**
     * Matching is case-insensitive after trimming. Any unrecognised word returns the default with
     * no logged message, unlike the numeric readers.
     */
    private static boolean readBool(Properties props, String key, boolean defaultValue) {
        String raw = props.getProperty(key);
        if (raw == null || raw.isBlank()) {
            return defaultValue;
        }

        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "true", "1", "yes", "y", "tak" -> true;
            case "false", "0", "no", "n", "nie" -> false;
            default -> defaultValue;
        };
    }
}
