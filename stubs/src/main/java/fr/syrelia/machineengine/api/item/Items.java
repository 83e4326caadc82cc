// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.item;

import fr.syrelia.machineengine.api.resource.ComponentKey;
import fr.syrelia.machineengine.api.resource.ResourceCategory;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import net.kyori.adventure.key.Key;

import java.util.Map;

/** Items as resources: one type, each variant carrying its {@link ItemData}. */
public final class Items {

    public static final ResourceCategory CATEGORY =
            ResourceCategory.builder(Key.key("machineengine", "item")).unit("items").build();
    public static final ResourceType ITEM = ResourceType.of(Key.key("machineengine", "item"), CATEGORY);
    public static final ComponentKey<ItemData> DATA = new ComponentKey<>(Key.key("machineengine", "item_data"), ItemData.class);

    private Items() {
    }

    /** The variant of an item id. */
    public static ResourceVariant variant(final Key itemId) {
        return new ResourceVariant(ITEM, Map.of(DATA, new ItemData(itemId)));
    }

    public static ResourcePredicate anyItem() {
        return (variant, tags) -> variant.type() == ITEM;
    }

    public static ResourcePredicate ofItem(final Key itemId) {
        final ItemData wanted = new ItemData(itemId);
        return (variant, tags) -> variant.type() == ITEM && wanted.equals(variant.components().get(DATA));
    }

    public static ResourcePredicate inTag(final Key tagId) {
        return (variant, tags) -> {
            final ItemData data = variant.type() == ITEM ? variant.components().get(DATA) : null;
            return data != null && tags.containsItem(tagId, data.item());
        };
    }
}
