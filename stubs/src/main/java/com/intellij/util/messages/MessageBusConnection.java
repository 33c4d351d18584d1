// Stand-in for the IDE's message bus connection: its subscriptions last until it is disconnected or disposed.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public class MessageBusConnection implements Disposable {
    private final MessageBus bus;

    MessageBusConnection(MessageBus bus) {
        this.bus = bus;
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        bus.subscriptions.add(new Object[]{this, topic, handler});
    }

    public void disconnect() {
        bus.subscriptions.removeIf(subscription -> subscription[0] == this);
    }

    @Override
    public void dispose() {
        disconnect();
    }
}
