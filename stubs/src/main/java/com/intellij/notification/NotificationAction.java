// Stand-in for the IDE's action of a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.function.BiConsumer;

/**
 * Unlike the IDE's class, not an AnAction: only text and a handler.
 */
public abstract class NotificationAction {
    private final String text;

    protected NotificationAction(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public abstract void actionPerformed(AnActionEvent e, Notification notification);

    public static NotificationAction create(String text, BiConsumer<? super AnActionEvent, ? super Notification> action) {
        return new NotificationAction(text) {
            @Override
            public void actionPerformed(AnActionEvent e, Notification notification) {
                action.accept(e, notification);
            }
        };
    }
}
