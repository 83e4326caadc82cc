package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.registry.RegistryAccess;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.standin.EngineRegistries;
import fr.syrelia.mekanized.multiblock.MultiblockMachines;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.kyori.adventure.key.Key;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 3: once the server has started, MachineEngine's frozen registries hold the content the addon registered. */
class ContentRegistrationTest {

    @Test
    void theStartedServerHoldsTheContent(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final RegistryAccess registries = MachineEngine.get().registries();
            // Every chemical and fluid of the shipped lists, in its category.
            assertListed(registries, "mekanized/chemicals.txt", "", "mekanized:chemical");
            assertListed(registries, "mekanized/fluids.txt", "fluid/", "machineengine:fluid");

            // orElseThrow fails the test if the crusher is not registered; the storage ids are
            // compared as a list, so their declared order matters.
            final MachineType crusher = registries.registry(Registries.MACHINE_TYPE)
                    .get(MekanizedContent.key("crusher")).orElseThrow();
            assertEquals(List.of("energy", "energy_slot", "input", "output"),
                    crusher.storages().stream().map(StorageDefinition::id).toList());
            // The ports are compared as a map, so their order does not matter; toMap would throw
            // if two ports shared an id.
            assertEquals(Map.of("energy", PortDirection.INPUT, "input", PortDirection.INPUT, "output", PortDirection.OUTPUT),
                    crusher.ports().stream().collect(Collectors.toMap(PortDefinition::id, PortDefinition::direction)));
            // The regex matches the key's value only, not its namespace, and needs one of the four
            // tier prefixes and the _factory suffix, so a factory key without a tier is not
            // counted.
            assertEquals(36, StreamSupport.stream(registries.registry(Registries.MACHINE_TYPE).keys().spliterator(), false)
                    .filter(key -> key.value().matches("(basic|advanced|elite|ultimate)_[a-z_]+_factory")).count());
            // Compared as lists, so the registry must yield its multiblock keys in the order of
            // TYPES and hold no others.
            assertEquals(MultiblockMachines.TYPES.stream().map(MultiblockType::key).toList(),
                    StreamSupport.stream(registries.registry(EngineRegistries.MULTIBLOCK_TYPE).keys().spliterator(), false)
                            .toList());

            // A vanilla furnace recipe mirrored into the energized smelter: raw iron, 200 ticks at 50 J.
            final MachineInstance smelter = TestServers.place(server, server.join("Steve"), "energized_smelter", 0, 64, 3);
            // 12,000 J in, and the recipe takes 200 ticks at 50 J, so 200 × 50 = 10,000 J is spent
            // and 2,000 J stays, as the last assertion checks.
            TestServers.feed(smelter, Energy.type().variant(), 12_000);
            TestServers.feed(smelter, PaperItems.toResource(new ItemStack(Material.RAW_IRON)).variant(), 1);
            // 205 ticks leaves a margin over the 200-tick recipe; only one raw iron was fed, so at
            // most one ingot can come out.
            server.tick(205);
            assertEquals(1, TestServers.amount(smelter, "output", Key.key("minecraft:iron_ingot")));
            assertEquals(2_000, TestServers.amount(smelter, "energy", Energy.KEY));
        } finally {
            server.stop();
        }
    }

    /**
     * Reads a shipped list, one entry a line, and asserts that each entry's resource type is
     * registered with the expected category key. Blank lines are skipped; the first
     * whitespace-separated token is the name, so a line "  brine  extra" in the fluids list, with
     * prefix "fluid/", looks up the key made by MekanizedContent.key("fluid/brine"). The name is
     * the failure message, and orElseThrow fails the test for an unregistered entry.
     */
    private void assertListed(final RegistryAccess registries, final String list, final String prefix,
                              final String category) throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(list)) {
            for (final String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank()) {
                    final String name = prefix + line.trim().split("\\s+")[0];
                    assertEquals(category, registries.registry(Registries.RESOURCE_TYPE)
                            .get(MekanizedContent.key(name)).orElseThrow().category().key().asString(), name);
                }
            }
        }
    }
}
