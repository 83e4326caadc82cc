// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource.fluid;

import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceType;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

/** A fluid resource type in {@link Fluids#category()}; its textures, bucket and tint are not kept. */
public final class FluidType extends ResourceType {

    private final boolean placeable;

    private FluidType(final Builder builder) {
        super(builder.id, Fluids.category(), builder.color);
        this.placeable = builder.placeable;
    }

    public static Builder builder(final Key id) {
        return new Builder(id);
    }

    public boolean isPlaceable() {
        return placeable;
    }

    public static final class Builder {
        private final Key id;
        private boolean placeable;
        private @Nullable Integer color;

        private Builder(final Key id) {
            this.id = id;
        }

        public Builder placeable() {
            placeable = true;
            return this;
        }

        public Builder still(final FluidTexture texture) {
            return this;
        }

        public Builder flow(final FluidTexture texture) {
            return this;
        }

        public Builder frameTime(final int ticks) {
            return this;
        }

        public Builder bucket(final FluidItems.Bucket bucket) {
            return this;
        }

        public Builder color(final int rgb) {
            color = rgb;
            return this;
        }

        public Builder tint(final int rgb) {
            return this;
        }

        public FluidType build() {
            return new FluidType(this);
        }
    }
}
