// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.resource;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.Nullable;

/** A resource (energy, a chemical, a fluid, items); one canonical instance per id, compared by identity. */
public class ResourceType {

    private final Key key;
    private final ResourceCategory category;
    private final @Nullable Integer color;
    private final ResourceVariant variant;

    protected ResourceType(final Key key, final ResourceCategory category, final @Nullable Integer color) {
        this.key = key;
        this.category = category;
        this.color = color;
        this.variant = new ResourceVariant(this);
    }

    public static ResourceType of(final Key id, final ResourceCategory category) {
        return new ResourceType(id, category, null);
    }

    public static ResourceType of(final Key id, final ResourceCategory category, final int rgb) {
        return new ResourceType(id, category, rgb);
    }

    /** The colour of {@code #RRGGBB} text, or null for null or unreadable text. */
    public static @Nullable Integer parseColor(final @Nullable String text) {
        if (text == null || !text.matches("#[0-9a-fA-F]{6}")) {
            return null;
        }
        return Integer.parseInt(text.substring(1), 16);
    }

    public Key key() {
        return key;
    }

    public ResourceCategory category() {
        return category;
    }

    /** The colour given at creation, or null. */
    public @Nullable Integer color() {
        return color;
    }

    /** The type's plain variant (no components). */
    public ResourceVariant variant() {
        return variant;
    }

    public ResourceStack stack(final long amount) {
        return new ResourceStack(variant, amount);
    }

    @Override
    public String toString() {
        return key.asString();
    }
}
