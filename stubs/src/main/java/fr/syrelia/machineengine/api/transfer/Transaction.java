// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.transfer;

/** An open transaction: closing it without {@link #commit()} rolls back every move made in it. */
public interface Transaction extends TransactionContext, AutoCloseable {

    void commit();

    @Override
    void close();
}
