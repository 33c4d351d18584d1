// Stand-in for the IDE's message bus topic: a named kind of message, delivered to listeners of its type.
package com.intellij.util.messages;

public class Topic<L> {
    private final Class<L> listenerClass;

    public Topic(Class<L> listenerClass) {
        this.listenerClass = listenerClass;
    }

    public Class<L> getListenerClass() {
        return listenerClass;
    }
}
