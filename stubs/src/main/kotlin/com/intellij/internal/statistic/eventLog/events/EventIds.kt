// Stand-in for the IDE's usage events: logging one adds it, with its fields' values, to its group's list.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.LoggedEvent
import com.intellij.openapi.project.Project

abstract class BaseEventId(private val group: EventLogGroup, private val eventId: String) {
    protected fun record(pairs: List<EventPair<*>>) {
        // Events are kept in the group's list here, while the IDE sends them to its usage
        // statistics log instead.
        group.logged += LoggedEvent(eventId, pairs.associate { it.field.name to it.logged() })
    }
}

class EventId(group: EventLogGroup, eventId: String) : BaseEventId(group, eventId) {
    fun log() = record(emptyList())
}

class EventId1<T>(group: EventLogGroup, eventId: String, private val field: EventField<T>) : BaseEventId(group, eventId) {
    fun log(value: T) = record(listOf(field with value))

    /** The project is not logged. */
    fun log(@Suppress("UNUSED_PARAMETER") project: Project?, value: T) = log(value)
}

class EventId2<T1, T2>(
    group: EventLogGroup, eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>,
) : BaseEventId(group, eventId) {
    fun log(value1: T1, value2: T2) = record(listOf(field1 with value1, field2 with value2))
}

class VarargEventId(group: EventLogGroup, eventId: String) : BaseEventId(group, eventId) {
    fun log(vararg pairs: EventPair<*>) = record(pairs.toList())
}
