// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.machine;

import fr.syrelia.machineengine.api.data.VersionedCodec;

/** A named value a machine keeps (menus show it by id); keys with the same id are the same data. */
public final class MachineDataKey<T> {

    private final String id;
    private final T defaultValue;

    private MachineDataKey(final String id, final T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public static <T> MachineDataKey<T> of(final String id, final VersionedCodec<T> codec, final T def) {
        return new MachineDataKey<>(id, def);
    }

    public String id() {
        return id;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof MachineDataKey<?> key && key.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
