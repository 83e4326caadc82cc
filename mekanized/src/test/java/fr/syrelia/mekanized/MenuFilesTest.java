/*
 * Starts and stops the plug-in once so its menu files exist, then parses each file of the
 * MachineEngine menus folder as YAML. Each machine menu's file name is mapped back to a machine
 * type, and every item that names a storage must name one of that type's storages. The energy side
 * menu is then checked for a mirrored face: the right side sits at column 3 and is labelled as
 * left.
 */
package fr.syrelia.mekanized;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.registry.Registry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 29: MenuCatalog writes MachineEngine's menu files, valid YAML naming the machines' own storages. */
class MenuFilesTest {

    @Test
    @SuppressWarnings("unchecked")
    void theMenusAreYamlNamingTheMachinesStorages(@TempDir final Path server) throws IOException {
        final StandInServer started = TestServers.start(server);
        // The registry is taken while the server runs and is still queried after the stop below.
        final Registry<MachineType> types = MachineEngine.get().registries().registry(Registries.MACHINE_TYPE);
        started.stop();

        final Path folder = server.resolve("plugins/MachineEngine/menus");
        try (Stream<Path> menus = Files.list(folder)) {
            for (final Path file : menus.toList()) {
                final Map<String, Object> menu = new Yaml().load(Files.readString(file));
                final Map<String, Map<String, Object>> items = (Map<String, Map<String, Object>>) menu.get("items");
                // Strips the prefix and the extension: "mekanized_crusher.yml" becomes "crusher",
                // the key the machine type is looked up by.
                final String machine = file.getFileName().toString().replaceAll("^mekanized_|\\.yml$", "");
                // These menus are skipped, so only machine menus need a machine type of the same
                // key.
                if (machine.startsWith("side_config_") || machine.equals("upgrades")) {
                    continue;
                }
                // A menu file with no matching machine type fails with an AssertionError naming
                // it.
                final MachineType type = types.get(MekanizedContent.key(machine)).orElseThrow(
                        () -> new AssertionError("no machine " + machine));
                final List<String> storages = type.storages().stream().map(StorageDefinition::id).toList();
                // Items with no storage field are not checked; the message names the machine and
                // the missing storage.
                items.values().stream().filter(item -> item.containsKey("storage")).forEach(item ->
                        assertTrue(storages.contains(item.get("storage")), machine + " has no " + item.get("storage")));
            }
        }

        // The side menus show the faces as seen from the front: side "right" is labelled "Left" at column 3.
        final Map<String, Object> energySides = new Yaml().load(
                Files.readString(folder.resolve("mekanized_side_config_energy.yml")));
        final Map<String, Object> right = ((Map<String, Map<String, Object>>) energySides.get("items")).get("side-right");
        // Slot modulo 9 gives the column in a nine-wide row, counted from 0: slot 12 gives 12 % 9
        // = 3.
        assertEquals(3, (Integer) right.get("slot") % 9);
        assertTrue(((Map<String, String>) right.get("item")).get("name").contains("Left:"));
    }
}
