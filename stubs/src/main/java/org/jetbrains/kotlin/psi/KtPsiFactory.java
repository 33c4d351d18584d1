// Stand-in for the Kotlin plugin's PSI factory: builds elements from text. There is no Kotlin parser here, so
// each created element is of the requested class and holds one leaf with the text.
package org.jetbrains.kotlin.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.kotlin.resolve.ImportPath;

public class KtPsiFactory {
    private final Project project;

    public KtPsiFactory(Project project) {
        this.project = project;
    }

    private static LeafPsiElement leaf(String text) {
        return new LeafPsiElement(null, text);
    }

    public KtExpression createExpression(String text) {
        return new KtExpression(leaf(text));
    }

    public KtProperty createProperty(String text) {
        return new KtProperty(leaf(text));
    }

    public KtNamedFunction createFunction(String text) {
        return new KtNamedFunction(leaf(text));
    }

    public KtImportDirective createImportDirective(ImportPath importPath) {
        return new KtImportDirective(leaf("import " + importPath.getPathStr()
                + (importPath.getAlias() == null ? "" : " as " + importPath.getAlias().asString())));
    }

    /** `{ parameters -> body }`, or `{ body }` with no parameters. */
    public KtLambdaExpression createLambdaExpression(String parameters, String body) {
        return new KtLambdaExpression(leaf("{ " + (parameters.isEmpty() ? "" : parameters + " -> ") + body + " }"));
    }

    public KtBlockCodeFragment createBlockCodeFragment(String text, PsiElement context) {
        return new KtBlockCodeFragment(leaf(text));
    }

    public PsiElement createNewLine(int lineBreaks) {
        return leaf("\n".repeat(lineBreaks));
    }

    /** A file of the project with an empty import list, to which imports and declarations are added. */
    public KtFile createFile(String text) {
        return new KtFile(project, "dummy.kt", new KtImportList(), leaf(text));
    }
}
