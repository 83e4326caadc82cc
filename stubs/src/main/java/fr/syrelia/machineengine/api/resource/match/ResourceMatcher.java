// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource.match;

import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.tag.ResourceTags;

/** A recipe input: what it accepts and how much of it. */
public record ResourceMatcher(ResourcePredicate predicate, long amount) {

    public static ResourceMatcher of(final ResourcePredicate predicate, final long amount) {
        return new ResourceMatcher(predicate, amount);
    }

    public boolean matches(final ResourceVariant variant, final ResourceTags tags) {
        return predicate.test(variant, tags);
    }
}
