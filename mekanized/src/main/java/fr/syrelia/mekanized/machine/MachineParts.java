package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;

import org.jetbrains.annotations.NotNull;

/**
 * Composition pieces shared across the machine content files — the decorator
 * stacks (see {@link MachineBehavior}) these files build their machines from.
 */
public final class MachineParts {
    private MachineParts() {
    }

    /**
     * Fills and drains buckets placed in {@code bucket_in} against
     * {@code tank}, over the BUCKET_FILLING / BUCKET_DRAINING recipes, with
     * the result going to {@code bucket_out}.
     */
    @NotNull
    public static MachineBehavior.Factory withBuckets(@NotNull MachineBehavior.Factory inner, @NotNull String tank) {
        // Both conversions read bucket_in and write bucket_out, so a single pair of slots serves
        // filling and draining against the caller's tank.
        return ConvertingBehavior.of(inner,
                new ConvertingBehavior.Conversion("bucket_in", tank, ChemistryMachines.BUCKET_FILLING, "bucket_out"),
                new ConvertingBehavior.Conversion("bucket_in", tank, ChemistryMachines.BUCKET_DRAINING, "bucket_out"));
    }

    /**
     * Wraps {@code inner} with the {@link MekanizedRegistry#ENERGY_CONVERSION}
     * from the energy slot into the energy store, and with ejection.
     */
    @NotNull
    public static MachineBehavior.Factory powered(@NotNull MachineBehavior.Factory inner) {
        // Ejection is the outermost layer and wraps the energy-slot conversion.
        return EjectBehavior.of(ConvertingBehavior.of(inner,
                new ConvertingBehavior.Conversion("energy_slot", "energy", MekanizedRegistry.ENERGY_CONVERSION)));
    }

    /**
     * Extract-and-verify against the energy handler: true only if the whole
     * amount was extracted.
     */
    public static boolean pay(@NotNull ResourceHandler energy, long joules, @NotNull Transaction transaction) {
        // A partial extraction returns false, and it is not undone here. Whether it is kept
        // depends on how the caller ends the transaction.
        return energy.extract(MekanizedContent.ENERGY.variant(), joules, transaction) == joules;
    }
}
