package com.sina.push.task;

import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide background queue of the push SDK (submit/post run a task on one worker thread in
 * order) and the place where the push channel's changes are announced to observers.
 */
public class EventDispatcher extends Observable {

    private static EventDispatcher instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventDispatcher() {
    }

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void submit(Runnable task) {
        executor.execute(task);
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    /** Tells the observers (PreferenceObserver) that the push channel type is now channelType. */
    public void notifyChannelChanged(int channelType) {
        setChanged();
        notifyObservers(channelType);
    }
}
