/*
 * Keeps InputListener objects for an InputDispatcher and gives the dispatcher only a read-only
 * view of them. Adding and removing lock on that view, so code iterating getListeners() must hold
 * the same lock to avoid concurrent modification.
 */
package com.ixrilia.controller;

import com.ixrilia.zc.device.config.InputDispatcher;
import com.ixrilia.zc.device.config.InputListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListenerRegistry extends InputDispatcher {
    private final ArrayList listeners = new ArrayList(1);
    private final List unmodifiableListeners = Collections.unmodifiableList(this.listeners);

    @Override
    protected final List getListeners() {
        return this.unmodifiableListeners;
    }

    final void addListener(InputListener listener) {
        synchronized (this.unmodifiableListeners) {
            this.listeners.add(listener);
        }
    }

    final void removeListener(InputListener listener) {
        synchronized (this.unmodifiableListeners) {
            this.listeners.remove(listener);
        }
    }
}
