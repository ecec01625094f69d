package net.zenbebex;

/**
 * Adds no members; only narrows ResultCode to codes that signal errors.
 */
public interface ErrorCode extends ResultCode {
}
