/*
 * Implements WatcherService and adds no members of its own.
 */
package net.zenbebex.io;

public class WatcherServiceImpl implements WatcherService {
}
