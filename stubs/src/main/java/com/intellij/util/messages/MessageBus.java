// Stand-in for the IDE's message bus of a project: connections subscribe listeners to topics, and a publisher of a
// topic calls every subscribed listener in the order they subscribed, at once.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageBus {
    final List<Object[]> subscriptions = new CopyOnWriteArrayList<>();

    /** A connection that is disconnected when {@code parent} is disposed. */
    public MessageBusConnection connect(Disposable parent) {
        MessageBusConnection connection = new MessageBusConnection(this);
        Disposer.register(parent, connection);
        return connection;
    }

    @SuppressWarnings("unchecked")
    public <L> L syncPublisher(Topic<L> topic) {
        return (L) Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()},
            (proxy, method, args) -> {
                for (Object[] subscription : subscriptions) {
                    if (subscription[1] == topic) method.invoke(subscription[2], args);
                }
                return null;
            });
    }
}
