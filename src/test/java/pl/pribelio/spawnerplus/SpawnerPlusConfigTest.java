/*
 * Checks SpawnerPlusConfig.load on the properties file. Numbers parse with a decimal comma and are
 * clamped, and an unreadable value falls back to its default. Booleans accept English, Polish and
 * digit forms. The sendActionbarMessage key is used for sendModeChatMessage when the latter is
 * absent. The file is written back in a fixed English form. Each test writes raw lines to
 * TestHost.CONFIG and loads from it.
 */
package pl.pribelio.spawnerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpawnerPlusConfigTest {
    private static SpawnerPlusConfig load(String... lines) throws Exception {
        Files.createDirectories(TestHost.CONFIG.getParent());
        // Files.write replaces the whole file, so only these lines are present.
        Files.write(TestHost.CONFIG, List.of(lines));
        return SpawnerPlusConfig.load();
    }

    @Test
    void numbersAreReadWithACommaAndHeldToTheirRanges() throws Exception {
        // 0,5 reads as 0.5; -2 is raised to the floor of 0; 500 is lowered to the ceiling of 100.
        SpawnerPlusConfig config = load("spawnEggDropChance=0,5", "spawnEggDropChancePerLootingLevel=-2", "maxLootingBonusLevel=500");

        assertEquals(0.5D, config.spawnEggDropChance());
        assertEquals(0.0D, config.spawnEggDropChancePerLootingLevel());
        assertEquals(100, config.maxLootingBonusLevel());
    }

    @Test
    void anUnreadableNumberFallsBackToItsDefault() throws Exception {
        SpawnerPlusConfig config = load("spawnEggDropChance=lots", "maxLootingBonusLevel=2.5");

        // lots gives the default of 0.025. 2.5 is not a whole number, so the level falls back to
        // its default of 3 rather than being rounded.
        assertEquals(0.025D, config.spawnEggDropChance());
        assertEquals(3, config.maxLootingBonusLevel());
    }

    @Test
    void booleansAreReadAsWordsInEnglishAndPolishOrDigits() throws Exception {
        // nie, 0 and no read as false, and tak as true. maybe is none of the accepted words, so
        // that key keeps its default of true.
        SpawnerPlusConfig config = load("requirePlayerKill=nie", "dropEggsFromSpawnerMobs=0", "enableSilkTouchSpawnerDrop=no",
                "enableShiftRightClickModeChange=maybe", "sendActionbarMessage=false", "sendModeChatMessage=tak");

        assertFalse(config.requirePlayerKill());
        assertFalse(config.dropEggsFromSpawnerMobs());
        assertFalse(config.enableSilkTouchSpawnerDrop());
        assertTrue(config.enableShiftRightClickModeChange());
        assertTrue(config.sendModeChatMessage());
        // When both keys are present, the chat key decides, whatever the actionbar key says.
        assertTrue(load("sendActionbarMessage=0", "sendModeChatMessage=yes").sendModeChatMessage());
        assertTrue(load("sendActionbarMessage=nie", "sendModeChatMessage=1").sendModeChatMessage());
    }

    @Test
    void theOldActionbarKeyIsReadWhenTheChatKeyIsAbsent() throws Exception {
        assertFalse(load("sendActionbarMessage=false").sendModeChatMessage());
    }

    @Test
    void theFileIsRewrittenInItsNormalEnglishForm() throws Exception {
        load("spawnEggDropChance=0,5", "requirePlayerKill=nie", "sendActionbarMessage=no");

        List<String> lines = Files.readAllLines(TestHost.CONFIG);
        assertEquals("# Spawner Plus config", lines.get(0));
        // Comments and blank lines are dropped before comparing. Every key is written in a fixed
        // order, absent ones at their defaults, and sendActionbarMessage=no is written back as
        // sendModeChatMessage=false.
        assertEquals(List.of("spawnEggDropChance=0.5", "spawnEggDropChancePerLootingLevel=0.015", "maxLootingBonusLevel=3",
                "requirePlayerKill=false", "dropEggsFromSpawnerMobs=true", "enableSilkTouchSpawnerDrop=true",
                "enableShiftRightClickModeChange=true", "sendModeChatMessage=false"),
                lines.stream().filter(line -> !line.startsWith("#") && !line.isEmpty()).toList());
    }
}
