// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource.fluid;

import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceType;
import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

/** A fluid resource type in {@link Fluids#category()}, with its textures and bucket. */
public final class FluidType extends ResourceType {

    private final boolean placeable;
    private final @Nullable FluidTexture still;
    private final @Nullable FluidTexture flow;
    private final int frameTime;
    private final FluidItems.@Nullable Bucket bucket;
    private final @Nullable Integer tint;

    private FluidType(final Builder builder) {
        super(builder.id, Fluids.category(), builder.color);
        this.placeable = builder.placeable;
        this.still = builder.still;
        this.flow = builder.flow;
        this.frameTime = builder.frameTime;
        this.bucket = builder.bucket;
        this.tint = builder.tint;
    }

    public static Builder builder(final Key id) {
        return new Builder(id);
    }

    public boolean isPlaceable() {
        return placeable;
    }

    public @Nullable FluidTexture still() {
        return still;
    }

    public @Nullable FluidTexture flow() {
        return flow;
    }

    public int frameTime() {
        return frameTime;
    }

    public FluidItems.@Nullable Bucket bucket() {
        return bucket;
    }

    public @Nullable Integer tint() {
        return tint;
    }

    public static final class Builder {
        private final Key id;
        private boolean placeable;
        private @Nullable FluidTexture still;
        private @Nullable FluidTexture flow;
        private int frameTime = 1;
        private FluidItems.@Nullable Bucket bucket;
        private @Nullable Integer color;
        private @Nullable Integer tint;

        private Builder(final Key id) {
            this.id = id;
        }

        public Builder placeable() {
            placeable = true;
            return this;
        }

        public Builder still(final FluidTexture texture) {
            still = texture;
            return this;
        }

        public Builder flow(final FluidTexture texture) {
            flow = texture;
            return this;
        }

        public Builder frameTime(final int ticks) {
            frameTime = ticks;
            return this;
        }

        public Builder bucket(final FluidItems.Bucket bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder color(final int rgb) {
            color = rgb;
            return this;
        }

        public Builder tint(final int rgb) {
            tint = rgb;
            return this;
        }

        public FluidType build() {
            return new FluidType(this);
        }
    }
}
