package com.ypy.eventbus;

/**
 * Stand-in for the com.ypy.eventbus build of EventBus, which no registry serves: it hands every
 * call on to greenrobot's EventBus 2.4 (de.greenrobot.event), whose API it repackages.
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /**
     * Subscribers receive events in their onEvent... methods (onEventMainThread on the main thread).
     */
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
