package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.mekanized.MekanizedContent;

/// Translatable display names of resources: vanilla water and lava use `block.minecraft.*`,
/// Mekanized fluids `block.mekanized.*` and chemicals `chemical.mekanized.*`.
public final class PaperResourceNames {

    private PaperResourceNames() {
    }

    /// The translatable display name of `variant`, or `null` when nothing covers it.
    public static String name(final ResourceVariant variant) {
        // The order matters: energy is matched first, and chemicals are matched before fluids.
        final ResourceType type = variant.type();
        if (type == MekanizedContent.ENERGY) return "Energy";
        final String value = type.key().value();
        if (type.category() == MekanizedContent.CHEMICAL)
            return "<lang:chemical.mekanized." + value + '>';
        if (type == Fluids.water() || type == Fluids.lava())
            return "<lang:block.minecraft." + value.substring(value.indexOf('/') + 1) + '>';
        if (type.category() == MekanizedContent.FLUID && type.key().namespace().equals("mekanized"))
            return "<lang:block.mekanized." + value.substring(value.indexOf('/') + 1) + '>';
        // Types in none of these groups, including fluids from other namespaces, have no name
        // here.
        return null;
    }
}
