// Stand-in for the IDE's usage-event fields: a name, and the value logged for a given data.
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T>(val name: String) {
    infix fun with(data: T) = EventPair(this, data)

    /** The value that the event log keeps for [data]. */
    open fun logged(data: T): Any? = data
}

class EventPair<T>(val field: EventField<T>, val data: T) {
    fun logged(): Any? = field.logged(data)
}

class BooleanEventField(name: String) : EventField<Boolean>(name)

class LongEventField(name: String) : EventField<Long>(name)

class EnumEventField<T : Enum<*>>(name: String, enumClass: Class<T>, private val transform: (T) -> String) :
    EventField<T>(name) {
    override fun logged(data: T): Any? = transform(data)
}

/** The allowed values and rules are checked by the statistics service, not on logging. */
abstract class StringEventField(name: String) : EventField<String?>(name) {
    class ValidatedByAllowedValues(name: String, allowedValues: List<String>) : StringEventField(name)
    class ValidatedByRegexp(name: String, regexpRef: String) : StringEventField(name)
}

abstract class StringListEventField(name: String) : EventField<List<String>>(name) {
    class ValidatedByAllowedValues(name: String, allowedValues: List<String>) : StringListEventField(name)
}
