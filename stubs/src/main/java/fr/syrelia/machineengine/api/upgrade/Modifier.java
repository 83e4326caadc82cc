// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.upgrade;

/** One change an upgrade makes to a modifier type, per installed upgrade. */
public record Modifier(ModifierType type, Operation operation, long value) {

    /** How the value applies: added, or per mille of the running total or of the base. */
    public enum Operation { ADD, MULTIPLY_TOTAL, ADD_MULTIPLIED_BASE }

    public static Modifier multiplyTotal(final ModifierType type, final long perMille) {
        return new Modifier(type, Operation.MULTIPLY_TOTAL, perMille);
    }

    public static Modifier add(final ModifierType type, final long amount) {
        return new Modifier(type, Operation.ADD, amount);
    }

    public static Modifier addMultipliedBase(final ModifierType type, final long perMille) {
        return new Modifier(type, Operation.ADD_MULTIPLIED_BASE, perMille);
    }
}
