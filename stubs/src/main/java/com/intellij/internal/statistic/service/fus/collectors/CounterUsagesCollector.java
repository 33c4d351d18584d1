// Stand-in for the IDE's collector of counted usage events: it names the event group that it registers.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

public abstract class CounterUsagesCollector {
    public abstract EventLogGroup getGroup();
}
