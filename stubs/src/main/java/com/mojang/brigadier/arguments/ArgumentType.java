// Stand-in for Brigadier (com.mojang.brigadier): the members Mekanized calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads this argument at the reader's cursor (it may span several words), leaving the cursor after it. */
    T parse(StringReader reader) throws CommandSyntaxException;
}
