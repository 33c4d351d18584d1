// Stand-in for the IDE's action event: the data context where the action is performed, and its presentation.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
    private final DataContext dataContext;
    private final Presentation presentation = new Presentation();

    public AnActionEvent(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public Presentation getPresentation() {
        return presentation;
    }
}
