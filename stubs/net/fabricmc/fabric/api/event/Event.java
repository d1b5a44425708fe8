// Stand-in of Fabric API's Event, for building and running Spawner Plus here; not Fabric's code.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Fabric's Event, this stub has no invoker(); callers loop over listeners() themselves.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    // The registered listeners in order, for the host to call.
    public List<T> listeners() {
        return listeners;
    }
}
