// Stand-in for MachineEngine: one registry, entries by id with aliases (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.registry.Registrar;
import fr.syrelia.machineengine.api.registry.Registry;
import net.kyori.adventure.key.Key;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Entries in registration order by id. Registering the same entry again does nothing; another entry under a taken id,
 * or any registration once frozen, throws.
 */
public final class MapRegistry<T> implements Registry<T>, Registrar<T> {

    private final String name;
    private final Function<T, Key> id;
    private final BooleanSupplier frozen;
    private final Map<Key, T> entries = new LinkedHashMap<>();
    private final Map<Key, Key> aliases = new LinkedHashMap<>();

    public MapRegistry(final String name, final Function<T, Key> id, final BooleanSupplier frozen) {
        this.name = name;
        this.id = id;
        this.frozen = frozen;
    }

    @Override
    public void register(final T value) {
        checkOpen();
        final Key key = id.apply(value);
        final T present = entries.putIfAbsent(key, value);
        if (present != null && present != value && !present.equals(value)) {
            throw new IllegalArgumentException(name + " " + key.asString() + " is already registered");
        }
    }

    @Override
    public void alias(final Key alias, final Key target) {
        checkOpen();
        aliases.put(alias, target);
    }

    /** Empties the registry (recipes are rebuilt on reload). */
    public void clear() {
        entries.clear();
        aliases.clear();
    }

    @Override
    public Optional<T> get(final Key id) {
        final Key key = Key.key(id.namespace(), id.value());
        return Optional.ofNullable(entries.getOrDefault(key, entries.get(aliases.get(key))));
    }

    @Override
    public Iterable<Key> keys() {
        return entries.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return entries.values().iterator();
    }

    private void checkOpen() {
        if (frozen.getAsBoolean()) {
            throw new IllegalStateException("the " + name + " registry is frozen");
        }
    }
}
