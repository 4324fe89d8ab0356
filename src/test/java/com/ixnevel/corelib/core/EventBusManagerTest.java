/*
 * Checks the bus's subscriber list and its thread rule. Registered listeners each get a post, an
 * unregistered one stops getting posts, and a post from another thread waits on the main looper
 * until it is idled. Each listener records "type:data" strings, so order and count can be
 * asserted.
 */
package com.ixnevel.corelib.core;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息总线：已注册的订阅者收到消息，注销后不再收到
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusManagerTest {

    @Test
    public void postReachesRegisteredSubscribersUntilUnregistered() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        EventBusManager.SubscriberListener a = msg -> first.add(msg.eventType + ":" + msg.data);
        EventBusManager.SubscriberListener b = msg -> second.add(msg.eventType + ":" + msg.data);
        EventBusManager bus = EventBusManager.getInstance();
        bus.register(a);
        bus.register(b);

        // A post from the test thread reaches both listeners before post returns, so the counts
        // can be asserted straight away.
        bus.post(new EventBusManager.MessageEvent(30000106, "http://avatar/1.png"));
        assertEquals(1, first.size());
        assertEquals("30000106:http://avatar/1.png", first.get(0));
        assertEquals(1, second.size());

        bus.unRegister(a);
        bus.post(new EventBusManager.MessageEvent(50100));
        assertEquals(1, first.size());
        // An event made without data has a null data field, which string concatenation renders as
        // "null".
        assertEquals("50100:null", second.get(1));

        // 非主线程发送的消息切到主线程派发
        Thread worker = new Thread(() -> bus.post(new EventBusManager.MessageEvent(102)));
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has arrived: the post was queued to the main looper
        // instead of being delivered on the worker thread.
        assertEquals(2, second.size());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper delivers the queued event to the one listener still registered.
        assertEquals(3, second.size());
        assertEquals("102:null", second.get(2));
        assertEquals(1, first.size());

        bus.unRegister(b);
        bus.post(new EventBusManager.MessageEvent(30000103));
        // After both are unregistered, a post reaches nobody and the counts stay the same.
        assertEquals(3, second.size());
    }
}
