// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.block;

/** The state of a placed custom block. */
public record ImmutableBlockState(CustomBlock block) {

    public Holder owner() {
        return new Holder(block);
    }

    /** The block a state belongs to. */
    public record Holder(CustomBlock value) {
    }
}
