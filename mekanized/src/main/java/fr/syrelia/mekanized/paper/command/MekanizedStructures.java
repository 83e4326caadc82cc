package fr.syrelia.mekanized.paper.command;

import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.multiblock.MultiblockMachines;
import fr.syrelia.mekanized.paper.PaperWorld;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/**
 * Multi-block structures built by command (coordinates are [x, y, z] offsets from the command
 * position).
 */
public final class MekanizedStructures {

    /**
     * Keys are [x, y, z] lists made by at(). List equality is by value, so a mode key built with
     * at() matches the block at the same offsets. Cells absent from blocks are neither placed nor
     * checked for air.
     */
    record Structure(Map<List<Integer>, String> blocks, Map<List<Integer>, String> modes) {
    }

    /**
     * Insertion order is kept, and build() relies on it for the order of placement within each
     * group.
     */
    static final Map<String, Structure> STRUCTURES = new LinkedHashMap<>();

    static {
        // A hollow tank with a valve on the front and a glass block in the middle of the top.
        STRUCTURES.put("dynamic_tank", box(3, 3, 3, "dynamic_tank", blocks -> {
            // Replaces a casing cell on the front face (z = 0). Putting an existing key again
            // keeps its original position in iteration order.
            blocks.put(at(1, 1, 0), "dynamic_valve");
            blocks.put(at(1, 2, 1), "structural_glass");
        }, Map.of()));

        // The cell plus its provider, two ports on the front face and one set to output.
        STRUCTURES.put("induction_matrix", box(4, 3, 3, "induction_casing", blocks -> {
            // A 4x3x3 shell has exactly two hollow cells, (1,1,1) and (2,1,1), and the cell and
            // provider fill them.
            blocks.put(at(1, 1, 1), "basic_induction_cell");
            blocks.put(at(2, 1, 1), "basic_induction_provider");
            blocks.put(at(1, 1, 0), "induction_port");
            blocks.put(at(2, 1, 0), "induction_port");
        }, Map.of(at(2, 1, 0), "output")));

        // A small evaporation tower: a floor and open-topped walls, one controller on the front,
        // one valve next to it.
        Map<List<Integer>, String> tower = new LinkedHashMap<>();
        // The walls stop at the sides with no ceiling. 64 cells minus the 12 with x and z in 1..2
        // and y in 1..3 leaves 52 blocks.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    boolean wall = y == 0 || x == 0 || x == 3 || z == 0 || z == 3;
                    if (wall) {
                        tower.put(at(x, y, z), "thermal_evaporation_block");
                    }
                }
            }
        }
        tower.put(at(1, 1, 0), "thermal_evaporation_controller");
        tower.put(at(2, 1, 0), "thermal_evaporation_valve");
        STRUCTURES.put("thermal_evaporation", new Structure(tower, Map.of()));

        // Boiler: superheating elements with a layer of dispersers above them, two valves on the
        // front, one set to output steam.
        STRUCTURES.put("boiler", box(4, 4, 4, "boiler_casing", blocks -> {
            for (int x = 1; x <= 2; x++) {
                for (int z = 1; z <= 2; z++) {
                    blocks.put(at(x, 1, z), "superheating_element");
                    blocks.put(at(x, 2, z), "pressure_disperser");
                }
            }
            blocks.put(at(1, 1, 0), "boiler_valve");
            blocks.put(at(2, 2, 0), "boiler_valve");
        }, Map.of(at(2, 2, 0), "output_steam")));

        // Turbine: a rotor column in the middle, dispersers/condensers above it, vents on top,
        // two valves on the front face. The rotors get their blades in build().
        STRUCTURES.put("turbine", box(5, 7, 5, "turbine_casing", blocks -> {
            for (int y = 1; y <= 3; y++) {
                blocks.put(at(2, y, 2), "turbine_rotor");
            }
            for (int x = 1; x <= 3; x++) {
                for (int z = 1; z <= 3; z++) {
                    if (x == 2 && z == 2) {
                        blocks.put(at(x, 4, z), "rotational_complex");
                        blocks.put(at(x, 5, z), "electromagnetic_coil");
                    } else {
                        blocks.put(at(x, 4, z), "pressure_disperser");
                        blocks.put(at(x, 5, z), "saturating_condenser");
                    }
                    // y = 6 is the top face, so the vents replace its nine inner casings. Around
                    // the rotor column, y 1..3 stays hollow.
                    blocks.put(at(x, 6, z), "turbine_vent");
                }
            }
            blocks.put(at(1, 1, 0), "turbine_valve");
            blocks.put(at(3, 1, 0), "turbine_valve");
        }, Map.of()));

        // A fission reactor: fuel assemblies and a control rod through the middle, three ports on
        // the front face, two of them set to output coolant and waste, and the logic adapter.
        STRUCTURES.put("fission_reactor", box(5, 5, 5, "fission_reactor_casing", blocks -> {
            blocks.put(at(2, 1, 2), "fission_fuel_assembly");
            blocks.put(at(2, 2, 2), "fission_fuel_assembly");
            blocks.put(at(2, 3, 2), "control_rod_assembly");
            blocks.put(at(1, 1, 0), "fission_reactor_port");
            blocks.put(at(2, 1, 0), "fission_reactor_port"); // set to output_coolant
            blocks.put(at(3, 1, 0), "fission_reactor_port"); // set to output_waste
            blocks.put(at(2, 2, 0), "reactor_glass");
            blocks.put(at(2, 3, 0), "fission_reactor_logic_adapter");
        }, Map.of(at(2, 1, 0), "output_coolant", at(3, 1, 0), "output_waste")));

        // Fusion reactor: the controller between two ports on the front, one set to output, the
        // focus matrix at the rear, glass on the top.
        STRUCTURES.put("fusion_reactor", box(5, 5, 5, "fusion_reactor_frame", blocks -> {
            blocks.put(at(2, 2, 0), "fusion_reactor_controller");
            blocks.put(at(1, 2, 0), "fusion_reactor_port");
            blocks.put(at(3, 2, 0), "fusion_reactor_port"); // set to output
            blocks.put(at(2, 2, 4), "laser_focus_matrix");
            blocks.put(at(2, 4, 2), "reactor_glass");
        }, Map.of(at(3, 2, 0), "output")));

        // SPS: two ports on the front, one set to output, glass on the top.
        STRUCTURES.put("sps", box(5, 5, 5, "sps_casing", blocks -> {
            blocks.put(at(1, 2, 0), "sps_port");
            blocks.put(at(3, 2, 0), "sps_port");
            blocks.put(at(2, 4, 2), "reactor_glass");
        }, Map.of(at(3, 2, 0), "output")));

        // The teleporter with a frame four blocks tall on each side and one across the top.
        Map<List<Integer>, String> teleporter = new LinkedHashMap<>();
        teleporter.put(at(1, 0, 0), "teleporter");
        for (int y = 0; y <= 3; y++) {
            teleporter.put(at(0, y, 0), "teleporter_frame");
            teleporter.put(at(2, y, 0), "teleporter_frame");
        }
        // (1,1,0) and (1,2,0) are not in the map, so the opening is neither filled nor checked for
        // air.
        teleporter.put(at(1, 3, 0), "teleporter_frame");
        STRUCTURES.put("teleporter", new Structure(teleporter, Map.of()));
    }

    private MekanizedStructures() {
    }

    private static List<Integer> at(int x, int y, int z) {
        return List.of(x, y, z);
    }

    /**
     * Builds a shell only: a cell gets the casing when any coordinate lies on a face. A 3x3x3 box
     * gives 26 casings around one hollow cell. inside runs afterwards and may overwrite any cell.
     */
    private static Structure box(int sx, int sy, int sz, String casing,
                                 Consumer<Map<List<Integer>, String>> inside,
                                 Map<List<Integer>, String> modes) {
        Map<List<Integer>, String> blocks = new LinkedHashMap<>();
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    if (x == 0 || x == sx - 1 || y == 0 || y == sy - 1 || z == 0 || z == sz - 1) {
                        blocks.put(at(x, y, z), casing);
                    }
                }
            }
        }
        inside.accept(blocks);
        return new Structure(blocks, modes);
    }

    /** Builds the structure; null on success, otherwise the reason it could not be built. */
    static String build(String name, World world, int x, int y, int z) {
        Structure structure = STRUCTURES.get(name);
        if (structure == null) {
            return "unknown structure " + name;
        }
        // Every check runs before anything is placed, so a rejected build leaves the world
        // unchanged. A placement failure in the loop below still leaves the blocks placed up to
        // that point.
        for (List<Integer> at : structure.blocks().keySet()) {
            // The chunk of each cell is (x + dx) >> 4 and (z + dz) >> 4, as in place(). The y
            // offset plays no part.
            if (!PaperWorld.scheduler().isOwnedByCurrentThread(world,
                (x + at.get(0)) >> 4, (z + at.get(2)) >> 4)) {
                return "the structure crosses into another region: build it a few blocks away";
            }
        }
        // The whole site has to be free before anything is placed.
        for (List<Integer> at : structure.blocks().keySet()) {
            if (!world.getBlockAt(x + at.get(0), y + at.get(1), z + at.get(2)).getType().isAir()) {
                return "the space is not empty at " + (x + at.get(0)) + " " + (y + at.get(1)) + " " + (z + at.get(2));
            }
        }
        // Inner blocks and ports first, frames last.
        List<Map.Entry<List<Integer>, String>> order = structure.blocks().entrySet().stream()
            .sorted((a, b) -> Boolean.compare(isFrame(a.getValue()), isFrame(b.getValue())))
            .toList();
        // Stream.sorted is stable on an ordered stream, so each group keeps the map's insertion
        // order. false sorts before true, so non-frames are placed first.
        for (Map.Entry<List<Integer>, String> block : order) {
            List<Integer> at = block.getKey();
            Location location = new Location(world, x + at.get(0), y + at.get(1), z + at.get(2));
            if (!CraftEngineBlocks.place(location, Key.of("mekanized", block.getValue()), false)) {
                return "could not place " + block.getValue() + " (is the Mekanized pack loaded?)";
            }
        }
        // Looked up once. When it is null, rotors are left without blades.
        ItemStack blade = PaperItems.itemOf(MekanizedContent.key("turbine_blade"));
        for (Map.Entry<List<Integer>, String> block : structure.blocks().entrySet()) {
            List<Integer> at = block.getKey();
            WorldPosition position = WorldPosition.of(world.getKey(), x + at.get(0), y + at.get(1), z + at.get(2));
            String mode = structure.modes().get(at);
            // Cells without a machine are skipped, including for modes and waking.
            MachineInstance loaded = PaperWorld.machine(position);
            if (loaded == null) {
                continue;
            }
            if (mode != null) {
                loaded.context().set(MultiblockMachines.PORT_MODE, mode);
            }
            // Each rotor gets two blades.
            if (block.getValue().equals("turbine_rotor") && blade != null) {
                MachineContext context = loaded.context();
                try (Transaction transaction = context.transactions().openOuter()) {
                    context.storage("blades").insert(PaperItems.toResource(blade).variant(), 2L, transaction);
                    transaction.commit();
                }
            }
            // Every machine found is woken, with or without a mode, and only after all blocks
            // exist.
            loaded.wake(WakeReason.CONFIG_CHANGED);
        }
        return null;
    }

    /**
     * Shell blocks are names with the casing or frame suffix plus the two shell blocks without
     * one. Glass, valves and ports are not frames, so they are placed before these.
     */
    static boolean isFrame(String block) {
        return block.endsWith("_casing") || block.endsWith("_frame")
            || block.equals("dynamic_tank") || block.equals("thermal_evaporation_block");
    }
}
