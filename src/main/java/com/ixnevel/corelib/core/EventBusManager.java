/*
 * Keeps one process-wide list of subscribers and delivers each posted MessageEvent to all of them
 * on the main thread. post dispatches at once when it is already on the main looper, and otherwise
 * queues the dispatch on a main-thread Handler. dispatch works on a copy of the list taken under
 * the lock, so handlers may register or unregister while it loops. The list is the only shared
 * state, and every access to it locks on the singleton.
 */
package com.ixnevel.corelib.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内消息总线：事件总在主线程派发给所有已注册的订阅者
 */
public class EventBusManager {

    /**
     * volatile, so the double-checked lazy creation in getInstance never hands another thread a
     * half-constructed instance.
     */
    private static volatile EventBusManager sInstance;

    private final List<SubscriberListener> mSubscribers = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        if (sInstance == null) {
            synchronized (EventBusManager.class) {
                if (sInstance == null) {
                    sInstance = new EventBusManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 注册订阅者（重复注册只记一次）
     */
    public synchronized void register(SubscriberListener listener) {
        // contains compares with equals, so a listener registered twice is stored once and gets
        // each event once; null is ignored.
        if (listener != null && !mSubscribers.contains(listener)) {
            mSubscribers.add(listener);
        }
    }

    /**
     * 注销订阅者
     */
    public synchronized void unRegister(SubscriberListener listener) {
        mSubscribers.remove(listener);
    }

    private synchronized boolean isRegistered(SubscriberListener listener) {
        return mSubscribers.contains(listener);
    }

    /**
     * 发送消息：在主线程调用时立即派发，否则切到主线程派发
     */
    public void post(final MessageEvent event) {
        // On the main thread every handler has finished before post returns; from any other thread
        // post returns at once and delivery happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mMainHandler.post(() -> dispatch(event));
        }
    }

    private void dispatch(MessageEvent event) {
        List<SubscriberListener> subscribers;
        synchronized (this) {
            // Snapshot taken under the lock, so a handler that registers or unregisters cannot
            // break this loop; a listener registered during this dispatch does not get the current
            // event.
            subscribers = new ArrayList<>(mSubscribers);
        }
        for (SubscriberListener listener : subscribers) {
            // 派发途中注销的订阅者不再收到消息
            if (isRegistered(listener)) {
                listener.onEventHandler(event);
            }
        }
    }

    /**
     * 订阅者
     */
    public interface SubscriberListener {
        void onEventHandler(MessageEvent msg);
    }

    /**
     * 消息
     */
    public static class MessageEvent {

        /**
         * 消息类型
         */
        public int eventType;

        /**
         * 附带数据
         */
        public String data;

        public MessageEvent(int eventType) {
            this.eventType = eventType;
        }

        public MessageEvent(int eventType, String data) {
            this.eventType = eventType;
            this.data = data;
        }
    }
}
