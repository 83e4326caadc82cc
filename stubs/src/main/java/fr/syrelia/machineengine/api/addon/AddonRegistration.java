// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.addon;

import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

/** An addon: its name, version, the engine API versions it accepts and its registration callback. */
public final class AddonRegistration {

    private final String name;
    private final String version;
    private final @Nullable String apiRange;
    private final @Nullable Consumer<RegistrationContext> callback;

    private AddonRegistration(final Builder builder) {
        this.name = builder.name;
        this.version = builder.version;
        this.apiRange = builder.apiRange;
        this.callback = builder.callback;
    }

    public static Builder builder(final String name, final String version) {
        return new Builder(name, version);
    }

    public String name() {
        return name;
    }

    /** The accepted API versions, e.g. {@code [0.1,1.0)}; null accepts any. */
    public @Nullable String apiRange() {
        return apiRange;
    }

    public @Nullable Consumer<RegistrationContext> callback() {
        return callback;
    }

    @Override
    public String toString() {
        return name + " " + version;
    }

    public static final class Builder {
        private final String name;
        private final String version;
        private @Nullable String apiRange;
        private @Nullable Consumer<RegistrationContext> callback;

        private Builder(final String name, final String version) {
            this.name = name;
            this.version = version;
        }

        public Builder requiresApi(final String versionRange) {
            apiRange = versionRange;
            return this;
        }

        public Builder register(final Consumer<RegistrationContext> callback) {
            this.callback = callback;
            return this;
        }

        public AddonRegistration build() {
            return new AddonRegistration(this);
        }
    }
}
