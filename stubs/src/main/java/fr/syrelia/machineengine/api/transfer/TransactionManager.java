// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.transfer;

/** Opens transactions. */
public interface TransactionManager {

    Transaction openOuter();
}
