// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.transfer;

/** What inserts and extracts are recorded in until committed or rolled back. */
public interface TransactionContext {
}
