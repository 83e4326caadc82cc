// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.network;

/** How a network shares what it carries: spread over every acceptor, at most {@code perMove} at a time (0: no limit). */
public record NetworkBehavior(int perMove) {

    public static NetworkBehavior distributing() {
        return new NetworkBehavior(0);
    }

    public static NetworkBehavior distributing(final int perMove) {
        return new NetworkBehavior(perMove);
    }
}
