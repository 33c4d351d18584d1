// Stand-in for the IDE's notification bus: a notification is printed to standard output and kept in a list.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Notifications {
    final class Bus {
        /** Every notification shown in this run. */
        public static final List<Notification> shown = new CopyOnWriteArrayList<>();

        public static void notify(Notification notification, Project project) {
            shown.add(notification);
            System.out.println("Notification: " + notification);
        }
    }
}
