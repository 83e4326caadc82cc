// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.data;

import net.kyori.adventure.key.Key;

/** A codec; the stand-in files saved data under the data key's id, not this one. */
public final class VersionedCodec<T> {

    private final Codec<T> codec;

    private VersionedCodec(final Codec<T> codec) {
        this.codec = codec;
    }

    public static <T> Builder<T> builder(final Key id, final Codec<T> codec) {
        return new Builder<>(codec);
    }

    public Codec<T> codec() {
        return codec;
    }

    public static final class Builder<T> {
        private final Codec<T> codec;

        private Builder(final Codec<T> codec) {
            this.codec = codec;
        }

        public VersionedCodec<T> build() {
            return new VersionedCodec<>(codec);
        }
    }
}
