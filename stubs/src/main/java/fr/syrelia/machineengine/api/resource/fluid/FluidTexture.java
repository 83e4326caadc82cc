// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource.fluid;

import net.kyori.adventure.key.Key;

/** A fluid's texture at a given size, packed into the resource pack. */
@FunctionalInterface
public interface FluidTexture {

    Key texture(int size, Pack context);

    /** The resource pack being built. */
    interface Pack {
        /** Packs the texture at the size and returns the packed texture's id. */
        Key pack(Key texture, int size);
    }
}
