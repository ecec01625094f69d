/*
 * Finds the classes that sit directly in a package's directory on the class path, loads each one,
 * and passes those the selector accepts to the consumer. scan locates the package directory
 * through the class loader captured at construction, scanFolder lists that directory's immediate
 * files, and scanFile turns each .class file name into a fully qualified name and loads it.
 */
package net.zenbebex.reflection;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Scan classes in a package
public class JavaPackage {
  private static final Logger LOGGER = LoggerFactory.getLogger(JavaPackage.class);

  private final Package pkg;
  private final ClassLoader cl;

  public JavaPackage(Package pkg) {
    this.pkg = pkg;
    // Captured once, so every later scan uses the context loader of the thread that built this
    // object.
    this.cl = Thread.currentThread().getContextClassLoader();
  }

  public void scan(Function<Class<?>, Boolean> selector, Consumer<Class<?>> consumer)
          throws IOException, ReflectiveOperationException {
    // Only the first matching resource is scanned. The same package in other jars or directories
    // is ignored, and only directory URLs are scanned. The path is decoded, so "%20" is a space.
    Enumeration<URL> resources = cl.getResources(pkg.getName().replace('.', '/'));
    if (resources.hasMoreElements()) {
      scanFolder(new File(URI.create(resources.nextElement().toString()).getSchemeSpecificPart()), selector, consumer);
    }
  }

  /**
   * Subdirectories are skipped, so classes in subpackages are not found; an empty or unreadable
   * folder is only logged.
   */
  private void scanFolder(File folder, Function<Class<?>, Boolean> selector,
          Consumer<Class<?>> consumer) throws ReflectiveOperationException {
    File[] files = folder.listFiles();
    if (null == files || 0 == files.length) {
      LOGGER.error(folder.getAbsolutePath() + " is empty or I/O error occurred");
      return;
    }

    for (File file : files) {
      if (file.isDirectory()) {
        continue;
      }

      scanFile(file, selector, consumer);
    }
  }

  private void scanFile(File file, final Function<Class<?>, Boolean> selector,
          final Consumer<Class<?>> consumer) throws ReflectiveOperationException {
    String fileName = file.getName();
    if (!fileName.endsWith(".class")) {
      return;
    }

    // Strips the six-character ".class" suffix, so "Foo$Bar.class" becomes "Foo$Bar" and is loaded
    // as the nested class pkg.Foo$Bar.
    fileName = fileName.substring(0, fileName.length() - 6);
    // Class.forName initializes the class, so the static initializers of every scanned class run,
    // even when the selector then rejects it.
    Class<?> clazz = Class.forName(this.pkg.getName() + '.' + fileName);
    if (selector.apply(clazz)) {
      consumer.accept(clazz);
    }
  }
}
