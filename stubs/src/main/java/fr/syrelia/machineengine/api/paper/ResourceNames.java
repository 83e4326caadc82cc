// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import fr.syrelia.machineengine.api.resource.ResourceVariant;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Display names of resources (MiniMessage text): the first registered function that knows the variant, else its id's words. */
public final class ResourceNames {

    private static final List<Function<ResourceVariant, @Nullable String>> NAMES = new CopyOnWriteArrayList<>();

    private ResourceNames() {
    }

    public static void register(final Function<ResourceVariant, @Nullable String> names) {
        NAMES.add(names);
    }

    public static String of(final ResourceVariant variant) {
        for (final Function<ResourceVariant, @Nullable String> names : NAMES) {
            final String name = names.apply(variant);
            if (name != null) {
                return name;
            }
        }
        final String id = variant.type().key().value();
        return id.substring(id.lastIndexOf('/') + 1).replace('_', ' ');
    }

    /** Forgets the registered functions (a fresh start). */
    public static void reset() {
        NAMES.clear();
    }
}
