// Stand-in for Paper (org.bukkit.command): the server console.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/** Prints what it is sent to standard output and keeps it; holds every permission. */
public final class ConsoleSender implements CommandSender {

    private final List<String> messages = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(final String message) {
        messages.add(message);
        System.out.println(message);
    }

    @Override
    public void sendMessage(final @NotNull Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendActionBar(final @NotNull Component message) {
        sendMessage(message);
    }

    @Override
    public boolean hasPermission(final String permission) {
        return true;
    }

    /** What the console was sent, oldest first, as plain text. */
    public List<String> messages() {
        return messages;
    }
}
