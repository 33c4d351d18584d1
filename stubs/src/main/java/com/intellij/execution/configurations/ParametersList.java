// Stand-in for the IDE's list of command-line parameters.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
    private final List<String> list = new ArrayList<>();

    /** Adds the parameters written in [parameters], split at white space. */
    public void addParametersString(String parameters) {
        if (parameters == null || parameters.isBlank()) return;
        list.addAll(List.of(parameters.trim().split("\\s+")));
    }

    public void addProperty(String name, String value) {
        list.add("-D" + name + "=" + value);
    }

    public List<String> getList() {
        return list;
    }
}
