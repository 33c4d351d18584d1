// Stand-in for the IDE's common fragments of a program run's editor: the program arguments.
package com.intellij.execution.ui;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.openapi.project.Project;

import javax.swing.JTextField;
import java.awt.Component;
import java.awt.Font;

public class CommonParameterFragments<S extends CommonProgramRunConfigurationParameters> {
    public CommonParameterFragments(Project project) {
    }

    public SettingsEditorFragment<S, JTextField> programArguments() {
        return new SettingsEditorFragment<>("commandLineParameters", "Program arguments", null, new JTextField(), 100,
                (s, field) -> field.setText(s.getProgramParameters()), (s, field) -> s.setProgramParameters(field.getText()), s -> true);
    }

    public static void setMonospaced(Component component) {
        component.setFont(new Font(Font.MONOSPACED, Font.PLAIN, component.getFont().getSize()));
    }
}
