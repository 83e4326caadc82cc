// Stand-in for Paper (io.papermc.paper.plugin.lifecycle): one plug-in's lifecycle handlers, fired by the server.
package standin;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public final class StandInLifecycle implements LifecycleEventManager<Plugin> {

    private record Handler(LifecycleEventType<?> type, Consumer<?> handler) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    @Override
    public <E> void registerEventHandler(final LifecycleEventType<E> type, final Consumer<? super E> handler) {
        handlers.add(new Handler(type, handler));
    }

    /** Hands {@code event} to each handler registered for {@code type}, in order. */
    @SuppressWarnings("unchecked")
    <E> void fire(final LifecycleEventType<E> type, final E event) {
        for (final Handler handler : handlers) {
            if (handler.type() == type) {
                ((Consumer<E>) handler.handler()).accept(event);
            }
        }
    }
}
