// Stand-in for the IDE's presentation of a lookup item: the icon, item text and tail text it is shown with.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

public class LookupElementPresentation {
    private Icon icon;
    private String itemText;
    private String tailText;

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getTailText() {
        return tailText;
    }

    public void setTailText(String tailText) {
        this.tailText = tailText;
    }

    public void setTypeText(String typeText) {
    }
}
