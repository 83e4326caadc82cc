// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The codecs of plain values. */
public final class Codecs {

    private static final Gson GSON = new Gson();

    public static final Codec<Long> LONG = of(String::valueOf, Long::parseLong);
    public static final Codec<Boolean> BOOL = of(String::valueOf, Boolean::parseBoolean);
    public static final Codec<Double> DOUBLE = of(String::valueOf, Double::parseDouble);
    public static final Codec<String> STRING = of(value -> value, text -> text);

    private Codecs() {
    }

    /** A list, saved as a JSON array of its elements' texts. */
    public static <T> Codec<List<T>> list(final Codec<T> element) {
        return of(values -> GSON.toJson(values.stream().map(element::encode).toList()), text -> {
            final List<T> values = new ArrayList<>();
            for (final String item : GSON.<List<String>>fromJson(text, new TypeToken<List<String>>() { }.getType())) {
                values.add(element.decode(item));
            }
            return values;
        });
    }

    private static <T> Codec<T> of(final java.util.function.Function<T, String> encode,
                                   final java.util.function.Function<String, T> decode) {
        return new Codec<>() {
            @Override
            public String encode(final T value) {
                return encode.apply(value);
            }

            @Override
            public T decode(final String text) {
                return decode.apply(text);
            }
        };
    }
}
