// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource;

import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** A resource type with its components (an item's data); equal when type and components are. */
public final class ResourceVariant {

    private final ResourceType type;
    private final Components components;

    ResourceVariant(final ResourceType type) {
        this(type, Map.of());
    }

    public ResourceVariant(final ResourceType type, final Map<ComponentKey<?>, ?> components) {
        this.type = type;
        this.components = new Components(Map.copyOf(components));
    }

    public ResourceType type() {
        return type;
    }

    public ResourceCategory category() {
        return type.category();
    }

    public Components components() {
        return components;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ResourceVariant variant && variant.type == type && variant.components.equals(components);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(type) * 31 + components.hashCode();
    }

    @Override
    public String toString() {
        return components.values().isEmpty() ? type.toString() : type + components.values().values().toString();
    }

    /** The components of a variant by key. */
    public record Components(Map<ComponentKey<?>, ?> values) {

        public <T> @Nullable T get(final ComponentKey<T> key) {
            return key.type().cast(values.get(key));
        }
    }
}
