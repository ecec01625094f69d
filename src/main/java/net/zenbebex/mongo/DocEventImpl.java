/*
 * Package-private immutable DocEvent that stores the type given at construction and returns it.
 */
package net.zenbebex.mongo;

final class DocEventImpl implements DocEvent {

    private final DocEventType type;

    public DocEventImpl(final DocEventType type) {
        this.type = type;
    }

    @Override
    public DocEventType type() {
        return type;
    }
}
