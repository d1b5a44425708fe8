/*
 * Checks the mod's start on a fresh directory: onInitialize writes every key at its default and
 * registers exactly one listener on each of the three events the mod uses.
 */
package pl.pribelio.spawnerplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

class SpawnerPlusTest {
    @Test
    void startOnAFreshDirectoryWritesTheDefaultConfigAndRegistersTheThreeHandlers() throws Exception {
        Files.deleteIfExists(TestHost.CONFIG);
        // Files.deleteIfExists refuses a directory that is not empty, so this needs the config
        // folder to hold nothing else.
        Files.deleteIfExists(TestHost.CONFIG.getParent());

        new SpawnerPlus().onInitialize();

        String written = Files.readString(TestHost.CONFIG);
        for (String line : new String[]{"spawnEggDropChance=0.025", "spawnEggDropChancePerLootingLevel=0.015",
                "maxLootingBonusLevel=3", "requirePlayerKill=true", "dropEggsFromSpawnerMobs=true",
                "enableSilkTouchSpawnerDrop=true", "enableShiftRightClickModeChange=true", "sendModeChatMessage=true"}) {
            // Each line is matched with its newline, so a key cannot pass merely as the start of a
            // longer value.
            assertTrue(written.contains(line + "\n"), line);
        }
        // Exactly one listener each means the mod has not been started before in this JVM.
        assertEquals(1, UseBlockCallback.EVENT.listeners().size());
        assertEquals(1, PlayerBlockBreakEvents.AFTER.listeners().size());
        assertEquals(1, ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.listeners().size());
    }
}
