/*
 * Offers an intention that generates the OpenAPI document through KtorGenerateOpenApiAction, but
 * only in modules with the Ktor server library where openApiFileExists reports true. Availability
 * also depends on the caret: the leaves on either side of it are walked upward, looking for an
 * enclosing embedded-server call or a function accepted by isApplicationExtension. Invoking the
 * intention only resolves the module and hands off, so isAvailable does all the filtering.
 */
package io.ktor.ide.actions.swagger

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentsWithSelf as psiParentsWithSelf
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.actions.KtorElementBasedIntention
import io.ktor.ide.actions.BelowCommonParent
import io.ktor.ide.hasKtorServerLibrary
import io.ktor.ide.isApplicationExtension
import io.ktor.ide.isEmbeddedServerCall
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.psiUtil.parentsWithSelf

class KtorGenerateOpenApiIntention : KtorElementBasedIntention(
    KtorStarterBundle.message("ktor.generate.openapi.intention")
) {
    override fun isAvailable(offset: Int, file: PsiFile): Boolean {
        // Files that belong to no module never show the intention.
        val module = file.module ?: return false

        if (!module.hasKtorServerLibrary() || !KtorGenerateOpenApiAction.openApiFileExists(module)) {
            return false
        }

        // Either context is enough; the two helpers each recompute the same caret candidates from
        // scratch.
        return insideEmbeddedServerCall(offset, file) || insideApplicationModuleCall(offset, file)
    }

    override fun invoke(offset: Int, file: PsiFile) {
        // Returns silently if the module can no longer be resolved when the intention runs.
        val module = file.module ?: return

        KtorGenerateOpenApiAction.generateOpenApiAndShowNotifications(module)
    }

    private fun insideEmbeddedServerCall(offset: Int, file: PsiFile): Boolean {
        // Elements on both sides of the caret, walked up to their common parent and beyond
        val leaf1 = file.findElementAt(offset)
        // The leaf before the caret matters when the caret sits right after a token, such as a
        // closing parenthesis, where the leaf at offset belongs to the next element.
        val leaf2 = file.findElementAt(offset - 1)
        val commonParent = if (leaf1 != null && leaf2 != null) PsiTreeUtil.findCommonParent(leaf1, leaf2) else null
        var elementsToCheck: Sequence<PsiElement> = emptySequence()
        if (leaf1 != null) {
            elementsToCheck += leaf1.psiParentsWithSelf.takeWhile(BelowCommonParent(commonParent))
        }
        if (leaf2 != null) {
            elementsToCheck += leaf2.psiParentsWithSelf.takeWhile(BelowCommonParent(commonParent))
        }
        // When the two leaves meet only at the file itself, nothing above them is added.
        if (commonParent != null && commonParent !is PsiFile) {
            elementsToCheck += commonParent.psiParentsWithSelf
        }
        // Each candidate's Kotlin ancestors are checked as well, so a matching call anywhere above
        // the caret counts, not only the candidate itself.
        return elementsToCheck.any { element -> element.parentsWithSelf.any { it is KtCallExpression && isEmbeddedServerCall(it) } }
    }

    private fun insideApplicationModuleCall(offset: Int, file: PsiFile): Boolean {
        // Elements on both sides of the caret, walked up to their common parent and beyond
        val leaf1 = file.findElementAt(offset)
        val leaf2 = file.findElementAt(offset - 1)
        val commonParent = if (leaf1 != null && leaf2 != null) PsiTreeUtil.findCommonParent(leaf1, leaf2) else null
        var elementsToCheck: Sequence<PsiElement> = emptySequence()
        if (leaf1 != null) {
            elementsToCheck += leaf1.psiParentsWithSelf.takeWhile(BelowCommonParent(commonParent))
        }
        if (leaf2 != null) {
            elementsToCheck += leaf2.psiParentsWithSelf.takeWhile(BelowCommonParent(commonParent))
        }
        if (commonParent != null && commonParent !is PsiFile) {
            elementsToCheck += commonParent.psiParentsWithSelf
        }
        // This is the same caret walk as insideEmbeddedServerCall, but it matches an enclosing
        // named function that isApplicationExtension accepts.
        return elementsToCheck.any { element -> element.parentsWithSelf.any { it is KtNamedFunction && isApplicationExtension(it) } }
    }
}
