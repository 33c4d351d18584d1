// Stand-in for the IDE's usage-event group: registers events and keeps what they log in a list.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.VarargEventId

/** One logged event: its id and the logged value of each of its fields, by field name. */
data class LoggedEvent(val eventId: String, val data: Map<String, Any?>)

class EventLogGroup(id: String, version: Int) {
    /** Every event logged in this group, in order. */
    val logged = mutableListOf<LoggedEvent>()

    fun registerEvent(eventId: String) = EventId(this, eventId)

    fun <T> registerEvent(eventId: String, field: EventField<T>) = EventId1(this, eventId, field)

    fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>) =
        EventId2(this, eventId, field1, field2)

    /** The fields, like the allowed values and rules of string fields, are checked by the statistics service. */
    fun registerVarargEvent(eventId: String, vararg fields: EventField<*>) = VarargEventId(this, eventId)
}
