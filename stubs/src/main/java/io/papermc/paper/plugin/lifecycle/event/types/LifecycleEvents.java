// Stand-in for Paper (io.papermc.paper.plugin.lifecycle): the members Mekanized calls.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

public final class LifecycleEvents {
    /**
     * Unlike Paper, where COMMANDS is a prioritizable event type that is also typed by its owner,
     * this is a plain type whose handlers receive only the registrar event.
     */
    public static final LifecycleEventType<ReloadableRegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}
