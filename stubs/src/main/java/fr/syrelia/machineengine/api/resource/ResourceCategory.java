// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource;

import net.kyori.adventure.key.Key;

/** A kind of resource with its unit (J, mB, items); compared by identity. */
public final class ResourceCategory {

    private final Key key;
    private final String unit;

    private ResourceCategory(final Key key, final String unit) {
        this.key = key;
        this.unit = unit;
    }

    public static Builder builder(final Key id) {
        return new Builder(id);
    }

    public Key key() {
        return key;
    }

    public String unit() {
        return unit;
    }

    @Override
    public String toString() {
        return key.asString();
    }

    public static final class Builder {
        private final Key id;
        private String unit = "";

        private Builder(final Key id) {
            this.id = id;
        }

        public Builder unit(final String unit) {
            this.unit = unit;
            return this;
        }

        public ResourceCategory build() {
            return new ResourceCategory(id, unit);
        }
    }
}
