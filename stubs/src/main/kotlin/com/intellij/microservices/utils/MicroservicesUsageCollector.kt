// Stand-in for the IDE's usage events of the microservices views: a triggered URL inlay action, kept in its group's list.
package com.intellij.microservices.utils

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.StringEventField

object MicroservicesUsageCollector {
    val GROUP = EventLogGroup("microservices", 1)

    val URL_INLAY_ACTION_TRIGGERED_EVENT = GROUP.registerEvent("url.inlay.action.triggered", StringEventField.ValidatedByRegexp("action", "id"))
}
