// Stand-in for Paper (io.papermc.paper.plugin.lifecycle): the members Mekanized calls.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.function.Consumer;

public interface LifecycleEventManager<O> {
    /** The handler runs each time the server fires that event (for commands: each time it builds its command tree). */
    <E> void registerEventHandler(LifecycleEventType<E> type, Consumer<? super E> handler);
}
