/*
 * Queues events from any thread and delivers each one to every registered listener on one
 * Handler's thread. enqueue offers the event and posts the shared dispatch task, and the task
 * drains the whole queue.
 */
package com.rentavo.moment.SimToo_MAVLink;

import android.os.Handler;

import com.rentavo.moment.DroneApi;
import com.rentavo.moment.SimToo_MAVLink.drone.DroneComponent;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EventDispatcher extends DroneComponent {
    private final ConcurrentLinkedQueue<Event> eventQueue = new ConcurrentLinkedQueue<>();
    private final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            do {
                // Removes other pending posts of this task, since this run drains everything
                // already queued; three quick enqueues give one run that delivers all three.
                handler.removeCallbacks(this);

                final Event event = eventQueue.poll();
                // An event polled while no listener is registered is discarded.
                if (event != null && !listeners.isEmpty()) {
                    for (EventListener listener : listeners) {
                        listener.onEvent(event,droneApi);
                    }
                }
            } while (!eventQueue.isEmpty());
        }
    };

    private final ConcurrentLinkedQueue<EventListener> listeners = new ConcurrentLinkedQueue<>();

    private final Handler handler;

    public EventDispatcher(DroneApi droneApi, Handler handler) {
        super(droneApi);
        this.handler = handler;
    }

    public void enqueue(Event event) {
        eventQueue.offer(event);
        handler.post(dispatchTask);
    }

    public void addListener(EventListener listener) {
        if (listener != null & !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
