package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.addon.AddonRegistration;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.registry.RegistryAccess;
import fr.syrelia.machineengine.api.resource.ResourceCategory;
import fr.syrelia.machineengine.standin.Engine;
import fr.syrelia.machineengine.standin.EngineRegistries;
import fr.syrelia.mekanized.multiblock.MultiblockMachines;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 3: MachineEngine runs the addon's callback, and its registries then hold the content, frozen. */
class ContentRegistrationTest {

    @Test
    void theEngineRegistersTheWholeContent() throws IOException {
        Engine.reset(Logger.getLogger("MachineEngine"));
        // As MekanizedPlugin.onLoad registers it; an addon outside the engine's API version is refused.
        assertTrue(MachineEngine.register(AddonRegistration.builder("Mekanized", "1.0.0")
                .requiresApi("[0.1,1.0)").register(MekanizedContent::register).build()));
        assertFalse(MachineEngine.register(AddonRegistration.builder("Later", "1.0").requiresApi("[1.0,2.0)").build()));
        Engine.enable();
        final RegistryAccess registries = MachineEngine.get().registries();

        // Every chemical and fluid of the shipped lists, in its category.
        assertListed(registries, "mekanized/chemicals.txt", "", MekanizedContent.CHEMICAL);
        assertListed(registries, "mekanized/fluids.txt", "fluid/", MekanizedContent.FLUID);

        final MachineType crusher = registries.registry(Registries.MACHINE_TYPE)
                .get(MekanizedContent.key("crusher")).orElseThrow();
        assertEquals(List.of("energy", "energy_slot", "input", "output"),
                crusher.storages().stream().map(StorageDefinition::id).toList());
        assertEquals(Map.of("energy", PortDirection.INPUT, "input", PortDirection.INPUT, "output", PortDirection.OUTPUT),
                crusher.ports().stream().collect(Collectors.toMap(PortDefinition::id, PortDefinition::direction)));

        assertEquals(36, StreamSupport.stream(registries.registry(Registries.MACHINE_TYPE).keys().spliterator(), false)
                .filter(key -> key.value().matches("(basic|advanced|elite|ultimate)_[a-z_]+_factory")).count());
        assertEquals(MultiblockMachines.TYPES, StreamSupport.stream(
                registries.registry(EngineRegistries.MULTIBLOCK_TYPE).spliterator(), false).toList());

        // Frozen: nothing registers any more.
        assertThrows(IllegalStateException.class, () -> MachineEngine.register(
                AddonRegistration.builder("Late", "1.0").register(MekanizedContent::register).build()));
    }

    private void assertListed(final RegistryAccess registries, final String list, final String prefix,
                              final ResourceCategory category) throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(list)) {
            for (final String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank()) {
                    final String name = prefix + line.trim().split("\\s+")[0];
                    assertSame(category, registries.registry(Registries.RESOURCE_TYPE)
                            .get(MekanizedContent.key(name)).orElseThrow().category(), name);
                }
            }
        }
    }
}
