package net.zenbebex;

/**
 * Codes that signal errors; asString gives the code as text.
 */
public interface ErrorCode {
    String asString();
}
