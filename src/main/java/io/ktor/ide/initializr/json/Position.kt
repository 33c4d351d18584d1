/*
 * Lists named positions, each paired with a lowercase string key.
 */
package io.ktor.ide.initializr.json

/**
 * The key lives in string, not the enum name; for example, CONFIG_JSON maps to application_conf.
 */
enum class Position(val string: String) {
    INSIDE_APPLICATION_MODULE("inside_app"),
    OUTSIDE_APPLICATION_MODULE("outside_app"),
    IN_ROUTING_BLOCK("in_routing"),
    SERIALIZATION("serialization_config"),
    CALL_LOGGING("call_logging_config"),
    TEST_FUNCTION("test_function"),
    RESOURCES("resources"),
    CONFIG_JSON("application_conf"),
    CONFIG_YAML("application_yaml")
}
