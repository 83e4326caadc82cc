// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource.match;

import fr.syrelia.machineengine.api.resource.ResourceCategory;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.tag.ResourceTags;

/** A test on a resource variant, given the server's tags. */
@FunctionalInterface
public interface ResourcePredicate {

    boolean test(ResourceVariant variant, ResourceTags tags);

    default ResourcePredicate and(final ResourcePredicate other) {
        return (variant, tags) -> test(variant, tags) && other.test(variant, tags);
    }

    default ResourcePredicate or(final ResourcePredicate other) {
        return (variant, tags) -> test(variant, tags) || other.test(variant, tags);
    }

    static ResourcePredicate type(final ResourceType type) {
        return (variant, tags) -> variant.type() == type;
    }

    static ResourcePredicate category(final ResourceCategory category) {
        return (variant, tags) -> variant.category() == category;
    }
}
