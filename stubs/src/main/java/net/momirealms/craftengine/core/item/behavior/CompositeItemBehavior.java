// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.behavior;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/** The behaviour of an item configured with several. */
public final class CompositeItemBehavior extends ItemBehavior {
    private final List<ItemBehavior> members;

    public CompositeItemBehavior(List<ItemBehavior> members) {
        this.members = List.copyOf(members);
    }

    @Override
    public <T> @Nullable T getFirst(Class<T> type) {
        for (ItemBehavior member : members) {
            T found = member.getFirst(type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public <T> void let(Class<T> type, Consumer<? super T> action) {
        members.forEach(member -> member.let(type, action));
    }
}
