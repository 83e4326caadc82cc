// Stand-in for Paper (io.papermc.paper.plugin.lifecycle): the members Mekanized calls.
package io.papermc.paper.plugin.lifecycle.event.registrar;

public interface ReloadableRegistrarEvent<R> {
    R registrar();
}
