/* Stand-in for com.mathworks.desktop.client.ClientCollection, which can't be had: written from this project's callers. */
package com.mathworks.desktop.client;

/** An ordered list of clients that notifies its listeners after every change. */
public interface ClientCollection<T extends Client> extends Iterable<T> {
    int size();

    T get(int index);

    /** The first client with this name, or null. */
    T get(String name);

    /** The index of this very client, or -1. */
    int indexOf(Object client);

    void add(T client);

    void add(int index, T client);

    void remove(T client);

    void remove(int index);

    void addClientCollectionListener(ClientCollectionListener<T> listener);
}
