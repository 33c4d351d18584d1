// Stand-in for the IDE's notification: a balloon of a group, with its actions; shown means printed and kept (Notifications).
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;
    private final List<NotificationAction> actions = new ArrayList<>();

    public Notification(String groupId, String content, NotificationType type) {
        this(groupId, "", content, type);
    }

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }

    public List<NotificationAction> getActions() {
        return actions;
    }

    /**
     * Ignores the icon, unlike the IDE, which keeps it.
     */
    public Notification setIcon(Icon icon) {
        return this;
    }

    public Notification addAction(NotificationAction action) {
        actions.add(action);
        return this;
    }

    public void notify(Project project) {
        Notifications.Bus.notify(this, project);
    }

    /**
     * Does nothing, unlike the IDE, which marks the notification expired and hides it.
     */
    public void expire() {
    }

    @Override
    public String toString() {
        return type + " [" + groupId + "] " + (title.isEmpty() ? "" : title + ": ") + content;
    }
}
