/*
 * Holds a content type with its raw bytes, plus a request context set after construction.
 * toByteArray returns the stored array itself, so any change made through it is seen by every
 * later reader.
 */
package net.zenbebex.content;

import net.zenbebex.rest.Context;

public class BinaryContent implements Content {

    private final ContentType type;
    private final byte[] raw;
    private Context ctx;

    public BinaryContent(ContentType type, byte[] raw) {
        this.type = type;
        this.raw = raw;
    }

    @Override
    public final ContentType type() {
        return type;
    }

    @Override
    public void context(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public Context context() {
        return ctx;
    }

    @Override
    public byte[] toByteArray() {
        return raw;
    }
}
