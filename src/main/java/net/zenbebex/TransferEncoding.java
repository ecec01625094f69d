/*
 * Converts bytes to a text form and back for transport.
 */
package net.zenbebex;

public interface TransferEncoding {
    String encode(byte[] content);

    byte[] decode(String content);
}
