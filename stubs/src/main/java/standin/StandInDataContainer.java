// Stand-in for Paper (org.bukkit.persistence): the persistent data container of an item meta.
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/** Values by key, in insertion order. */
public final class StandInDataContainer implements PersistentDataContainer {

    final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(final NamespacedKey key, final PersistentDataType<P, C> type, final C value) {
        // The value is stored as given, and type is not used. Paper stores its toPrimitive form,
        // so a get with another type over the same primitive works there but throws here.
        values.put(key, value instanceof byte[] bytes ? bytes.clone() : value);
    }

    @Override
    public boolean has(final NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> @Nullable C get(final NamespacedKey key, final PersistentDataType<P, C> type) {
        final Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException(key + " holds a " + value.getClass().getSimpleName());
        }
        return type.getComplexType().cast(value instanceof byte[] bytes ? bytes.clone() : value);
    }

    @Override
    public void remove(final NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Set.copyOf(values.keySet());
    }

    StandInDataContainer copy() {
        final StandInDataContainer copy = new StandInDataContainer();
        values.forEach((key, value) -> copy.values.put(key, value instanceof byte[] bytes ? bytes.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof StandInDataContainer that && values.keySet().equals(that.values.keySet())
                && values.entrySet().stream().allMatch(entry -> Arrays.deepEquals(
                        new Object[] {entry.getValue()}, new Object[] {that.values.get(entry.getKey())}));
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
