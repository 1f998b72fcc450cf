/* Stand-in for com.mathworks.desktop.client.UniqueClientCollection, which can't be had: written from this project's callers. */
package com.mathworks.desktop.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A client collection holding each instance at most once: adding a client already present does
 * nothing, and inserting it at an index moves it there. Listeners are notified synchronously, in
 * registration order, after the change.
 */
public class UniqueClientCollection<T extends Client> implements ClientCollection<T> {
    private final List<T> fClients = new ArrayList<T>();
    private final List<ClientCollectionListener<T>> fListeners = new ArrayList<ClientCollectionListener<T>>();

    public int size() {
        return fClients.size();
    }

    public T get(int index) {
        return fClients.get(index);
    }

    public T get(String name) {
        for (T client : fClients) {
            if (client.getName() != null && client.getName().equals(name))
                return client;
        }
        return null;
    }

    public int indexOf(Object client) {
        for (int i = 0; i < fClients.size(); i++) {
            if (fClients.get(i) == client)
                return i;
        }
        return -1;
    }

    public void add(T client) {
        if (indexOf(client) < 0)
            add(fClients.size(), client);
    }

    /** Adding a client already present moves it, so that it ends at index. */
    public void add(int index, T client) {
        final int from = indexOf(client);
        if (from >= 0) {
            final int to = Math.min(index, fClients.size() - 1);
            if (to != from) {
                fClients.add(to, fClients.remove(from));
                final ClientCollectionListener.Moved<T> moved = new ClientCollectionListener.Moved<T>(client, from, to);
                for (ClientCollectionListener<T> listener : snapshot())
                    listener.clientMoved(moved);
            }
            return;
        }
        fClients.add(index, client);
        final ClientCollectionListener.Added<T> event = new ClientCollectionListener.Added<T>(client, index);
        for (ClientCollectionListener<T> listener : snapshot())
            listener.clientAdded(event);
    }

    public void remove(T client) {
        final int index = indexOf(client);
        if (index >= 0)
            remove(index);
    }

    public void remove(int index) {
        final T client = fClients.remove(index);
        final ClientCollectionListener.Removed<T> event = new ClientCollectionListener.Removed<T>(client, index);
        for (ClientCollectionListener<T> listener : snapshot())
            listener.clientRemoved(event);
    }

    public void addClientCollectionListener(ClientCollectionListener<T> listener) {
        fListeners.add(listener);
    }

    /** Read-only: changes go through add and remove so that listeners hear of them. */
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(fClients).iterator();
    }

    private List<ClientCollectionListener<T>> snapshot() {
        return new ArrayList<ClientCollectionListener<T>>(fListeners);
    }
}
