/* Stand-in for com.mathworks.desktop.client.ClientCollectionListener, which can't be had: written from this project's callers. */
package com.mathworks.desktop.client;

import java.util.EventListener;

/** Told of changes to a ClientCollection after they are made. */
public interface ClientCollectionListener<T> extends EventListener {
    void clientAdded(Added<T> e);

    void clientRemoved(Removed<T> e);

    void clientMoved(Moved<T> e);

    /** A client was inserted at getIndex(). */
    class Added<T> {
        private final T fClient;
        private final int fIndex;

        public Added(T client, int index) {
            fClient = client;
            fIndex = index;
        }

        public T getClient() {
            return fClient;
        }

        public int getIndex() {
            return fIndex;
        }
    }

    /** A client was removed; getIndex() is where it was. */
    class Removed<T> {
        private final T fClient;
        private final int fIndex;

        public Removed(T client, int index) {
            fClient = client;
            fIndex = index;
        }

        public T getClient() {
            return fClient;
        }

        public int getIndex() {
            return fIndex;
        }
    }

    /** A client moved from getIndex() to its final index getDstIndex(). */
    class Moved<T> {
        private final T fClient;
        private final int fIndex;
        private final int fDstIndex;

        public Moved(T client, int index, int dstIndex) {
            fClient = client;
            fIndex = index;
            fDstIndex = dstIndex;
        }

        public T getClient() {
            return fClient;
        }

        public int getIndex() {
            return fIndex;
        }

        public int getDstIndex() {
            return fDstIndex;
        }
    }
}
