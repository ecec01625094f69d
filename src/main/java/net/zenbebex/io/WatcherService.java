package net.zenbebex.io;

/**
 * The application's file watcher, made on first use by MainApplication.watchService().
 */
public interface WatcherService {
}
