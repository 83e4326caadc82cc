// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.process;

import java.util.List;

/** Which storages a processing machine takes its inputs and costs from and puts its outputs in. */
public record ProcessBinding(List<String> inputs, String output, List<String> costs, List<String> extraOutputs) {

    public ProcessBinding(final List<String> inputs, final String output, final List<String> costs) {
        this(inputs, output, costs, List.of());
    }

    public static ProcessBinding of(final String input, final String output) {
        return new ProcessBinding(List.of(input), output, List.of());
    }
}
