// Stand-in for the IDE's configuration key metadata (config-file support): a key's name, declaration, types,
// description and lookup presentation, as a key manager gives them.
package com.intellij.microservices.jvm.config;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;

import javax.swing.Icon;

public interface MetaConfigKey {
    MetaConfigKeyManager getManager();

    String getName();

    PsiElement getDeclaration();

    DeclarationResolveResult getDeclarationResolveResult();

    PsiType getType();

    PsiType getEffectiveValueType();

    /** The type of one value: an array's component type, else the value type. */
    default PsiType getEffectiveValueElementType() {
        PsiType type = getEffectiveValueType();
        return type instanceof PsiArrayType ? ((PsiArrayType) type).getComponentType() : type;
    }

    boolean isAccessType(AccessType... types);

    PsiClass getMapKeyType();

    DescriptionText getDescriptionText();

    Deprecation getDeprecation();

    String getDefaultValue();

    ItemHint getItemHint();

    ItemHint getKeyItemHint();

    MetaConfigKeyPresentation getPresentation();

    enum DeclarationResolveResult { JSON, JSON_UNRESOLVED_SOURCE_TYPE, ADDITIONAL_JSON }

    /** One value, or a list of them (an array type). */
    enum AccessType {
        NORMAL, INDEXED;

        public static AccessType forPsiType(PsiType type) {
            return type instanceof PsiArrayType ? INDEXED : NORMAL;
        }
    }

    enum Deprecation { NOT_DEPRECATED }

    enum ItemHint { NONE }

    final class DescriptionText {
        private final String text;

        public DescriptionText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    interface MetaConfigKeyPresentation {
        LookupElementBuilder getLookupElement();

        LookupElementBuilder getLookupElement(String lookupString);

        Icon getIcon();

        LookupElement tuneLookupElement(LookupElement lookupElement);
    }
}
