// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource;

import net.kyori.adventure.key.Key;

/** The engine's energy, in J. */
public final class Energy {

    public static final Key KEY = Key.key("machineengine", "energy");
    private static final ResourceCategory CATEGORY = ResourceCategory.builder(KEY).unit("J").build();
    private static final ResourceType TYPE = ResourceType.of(KEY, CATEGORY);

    private Energy() {
    }

    public static ResourceCategory category() {
        return CATEGORY;
    }

    public static ResourceType type() {
        return TYPE;
    }
}
