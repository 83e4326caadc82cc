// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.data;

import net.kyori.adventure.key.Key;

/** A codec with the id its saved data is filed under. */
public final class VersionedCodec<T> {

    private final Key id;
    private final Codec<T> codec;

    private VersionedCodec(final Key id, final Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    public static <T> Builder<T> builder(final Key id, final Codec<T> codec) {
        return new Builder<>(id, codec);
    }

    public Key id() {
        return id;
    }

    public Codec<T> codec() {
        return codec;
    }

    public static final class Builder<T> {
        private final Key id;
        private final Codec<T> codec;

        private Builder(final Key id, final Codec<T> codec) {
            this.id = id;
            this.codec = codec;
        }

        public VersionedCodec<T> build() {
            return new VersionedCodec<>(id, codec);
        }
    }
}
