// Stand-in for Paper (io.papermc.paper.plugin.lifecycle): the members Mekanized calls.
package io.papermc.paper.plugin.lifecycle.event.types;

/** A kind of lifecycle event, whose handlers receive an {@code E}. */
public final class LifecycleEventType<E> {
    LifecycleEventType() {
    }
}
