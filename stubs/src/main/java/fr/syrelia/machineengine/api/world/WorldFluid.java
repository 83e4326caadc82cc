// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.world;

import net.kyori.adventure.key.Key;

/** A fluid in the world: its block id and whether the block is a source. */
public record WorldFluid(Key fluid, boolean source) {
}
