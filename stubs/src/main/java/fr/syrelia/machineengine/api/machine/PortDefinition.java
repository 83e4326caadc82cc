// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.world.RelativeSide;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;
import java.util.Set;

/**
 * A port: the storage it exposes, its direction, filter, group (menus), sides and rate per tick. Unset: both
 * directions, every resource, all six sides, no rate limit ({@link Long#MAX_VALUE}).
 */
public record PortDefinition(String id, String storage, PortDirection direction, ResourcePredicate filter,
                             @Nullable String group, Set<RelativeSide> sides, long ratePerTick) {

    public static Builder builder(final String portId, final String storageId) {
        return new Builder(portId, storageId);
    }

    public static final class Builder {
        private final String id;
        private final String storage;
        private PortDirection direction = PortDirection.INPUT_OUTPUT;
        private ResourcePredicate filter = (variant, tags) -> true;
        private @Nullable String group;
        private Set<RelativeSide> sides = EnumSet.allOf(RelativeSide.class);
        private long ratePerTick = Long.MAX_VALUE;

        private Builder(final String id, final String storage) {
            this.id = id;
            this.storage = storage;
        }

        public Builder direction(final PortDirection direction) {
            this.direction = direction;
            return this;
        }

        public Builder filter(final ResourcePredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder group(final String group) {
            this.group = group;
            return this;
        }

        public Builder sides(final RelativeSide first, final RelativeSide... more) {
            sides = EnumSet.of(first, more);
            return this;
        }

        public Builder ratePerTick(final long rate) {
            ratePerTick = rate;
            return this;
        }

        public PortDefinition build() {
            return new PortDefinition(id, storage, direction, filter, group, Set.copyOf(sides), ratePerTick);
        }
    }
}
