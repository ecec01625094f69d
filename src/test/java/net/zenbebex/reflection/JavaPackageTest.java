/*
 * Copies the compiled JavaPackage class into a package folder under a directory whose name
 * contains a space. It then makes a URLClassLoader over that directory the thread's context class
 * loader, scans the package with a filter that accepts every class, and expects to find exactly
 * that one class.
 */
package net.zenbebex.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JavaPackageTest {

    @Test
    void scansAPackageFolderWhosePathHasASpace() throws Exception {
        final Path root = Files.createTempDirectory("scan").resolve("a b");
        final Path pkgDir = Files.createDirectories(root.resolve("net/zenbebex/reflection"));
        // Finds the compiled class folder through the class's code source; resolve below needs
        // that location to be a directory.
        final Path compiled = Path.of(JavaPackage.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Files.copy(compiled.resolve("net/zenbebex/reflection/JavaPackage.class"), pkgDir.resolve("JavaPackage.class"));

        final Thread thread = Thread.currentThread();
        final ClassLoader before = thread.getContextClassLoader();
        final List<Class<?>> found = new ArrayList<>();
        // A null parent limits the loader to the temp root, so the single copied class file is the
        // whole package there.
        thread.setContextClassLoader(new URLClassLoader(new URL[]{root.toUri().toURL()}, null));
        try {
            new JavaPackage(JavaPackage.class.getPackage()).scan(c -> true, found::add);
        } finally {
            // The original context class loader is restored even when the scan throws, so later
            // tests are unaffected.
            thread.setContextClassLoader(before);
        }
        assertEquals(List.of(JavaPackage.class), found);
    }
}
