// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.paper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Loads (without initialising) every class of a plug-in under a package path, so later class loads cannot fail. */
public final class ClassPreloader {

    private ClassPreloader() {
    }

    /** packagePath is slash-separated with a trailing slash, e.g. {@code fr/syrelia/mekanized/}. */
    public static void preload(final Class<?> anchor, final String packagePath) {
        final CodeSource code = anchor.getProtectionDomain().getCodeSource();
        if (code == null) {
            return; // defined without a source: nothing to list
        }
        final List<String> names;
        try {
            final Path source = Path.of(code.getLocation().toURI());
            if (Files.isDirectory(source)) {
                try (Stream<Path> files = Files.walk(source.resolve(packagePath))) {
                    names = files.map(file -> source.relativize(file).toString().replace('\\', '/')).toList();
                }
            } else {
                try (JarFile jar = new JarFile(source.toFile())) {
                    names = jar.stream().map(entry -> entry.getName()).toList();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (final String name : names) {
            if (name.startsWith(packagePath) && name.endsWith(".class")) {
                try {
                    Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, anchor.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    throw new IllegalStateException("Could not load " + name, e);
                }
            }
        }
    }
}
