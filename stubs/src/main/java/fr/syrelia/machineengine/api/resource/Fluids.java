// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource;

import fr.syrelia.machineengine.api.resource.fluid.FluidType;
import fr.syrelia.machineengine.standin.Engine;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

/** The engine's fluid category (mB) and its water and lava; placeable fluid types stand for their own world fluid. */
public final class Fluids {

    public static final Key WATER_KEY = Key.key("machineengine", "water");
    public static final Key LAVA_KEY = Key.key("machineengine", "lava");
    private static final Key WORLD_WATER = Key.key("minecraft", "water");
    private static final Key WORLD_LAVA = Key.key("minecraft", "lava");
    private static final ResourceCategory CATEGORY = ResourceCategory.builder(Key.key("machineengine", "fluid")).unit("mB").build();
    private static final ResourceType WATER = ResourceType.of(WATER_KEY, CATEGORY, 0x3F76E4);
    private static final ResourceType LAVA = ResourceType.of(LAVA_KEY, CATEGORY, 0xFF6A00);

    private Fluids() {
    }

    public static ResourceCategory category() {
        return CATEGORY;
    }

    public static ResourceType water() {
        return WATER;
    }

    public static ResourceType lava() {
        return LAVA;
    }

    /** mB in one bucket. */
    public static long bucket() {
        return 1000;
    }

    /** The resource type of a world fluid block, or null. */
    public static @Nullable ResourceType fromWorld(final Key worldFluid) {
        final Key fluid = Key.key(worldFluid.namespace(), worldFluid.value());
        if (fluid.equals(WORLD_WATER)) {
            return WATER;
        }
        if (fluid.equals(WORLD_LAVA)) {
            return LAVA;
        }
        return Engine.resourceType(fluid) instanceof FluidType type && type.isPlaceable() ? type : null;
    }

    /** The world fluid block of a resource type, or null when it cannot be placed. */
    public static @Nullable Key worldFluid(final ResourceType type) {
        if (type == WATER) {
            return WORLD_WATER;
        }
        if (type == LAVA) {
            return WORLD_LAVA;
        }
        return type instanceof FluidType fluid && fluid.isPlaceable() ? fluid.key() : null;
    }
}
