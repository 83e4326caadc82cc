// Stand-in for MachineEngine: the event bus (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.addon.AddonRegistration;
import fr.syrelia.machineengine.api.event.EventBus;
import fr.syrelia.machineengine.api.event.EventKey;
import fr.syrelia.machineengine.api.event.EventPhase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Listeners by event, run in subscription order; a failing listener is logged and the others still run. */
public final class Events implements EventBus {

    private record Subscription(AddonRegistration owner, EventPhase phase, Consumer<Object> listener) {
    }

    private final Map<EventKey<?>, List<Subscription>> listeners = new LinkedHashMap<>();
    private final Logger logger;

    public Events(final Logger logger) {
        this.logger = logger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> void subscribe(final AddonRegistration owner, final EventKey<E> event, final EventPhase phase,
                              final Consumer<E> listener) {
        listeners.computeIfAbsent(event, key -> new ArrayList<>())
                .add(new Subscription(owner, phase, (Consumer<Object>) listener));
    }

    /** Hands the payload to every listener of the event. */
    public <E> void fire(final EventKey<E> event, final E payload) {
        for (final Subscription subscription : List.copyOf(listeners.getOrDefault(event, List.of()))) {
            try {
                subscription.listener().accept(payload);
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "A listener of " + subscription.owner().name() + " failed on "
                        + event.id().asString(), e);
            }
        }
    }
}
