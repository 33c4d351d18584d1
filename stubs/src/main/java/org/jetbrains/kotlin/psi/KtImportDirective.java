// Stand-in for the Kotlin plugin's import directive: `import a.b.C`, `import a.b.*` or `import a.b.C as D`.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.Name;
import org.jetbrains.kotlin.resolve.ImportPath;

public class KtImportDirective extends KtElement {
    public KtImportDirective(PsiElement... children) {
        super(children);
    }

    private String[] parts() {
        return getText().trim().replaceFirst("^import\\s*", "").trim().split("\\s+as\\s+");
    }

    public boolean isAllUnder() {
        return parts()[0].endsWith(".*");
    }

    /** The imported name, without a trailing `.*`. */
    public FqName getImportedFqName() {
        String path = parts()[0];
        return new FqName(isAllUnder() ? path.substring(0, path.length() - 2) : path);
    }

    /** The imported name, whether all under it is imported, and its alias. */
    public ImportPath getImportPath() {
        String alias = getAliasName();
        return new ImportPath(getImportedFqName(), isAllUnder(), alias == null ? null : Name.identifier(alias));
    }

    public String getAliasName() {
        String[] parts = parts();
        return parts.length > 1 ? parts[1] : null;
    }
}
