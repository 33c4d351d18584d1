// The stand-in host's run of an inspection: the visitor of the local inspection registered under a short name, applied
// to a file and to every element in it; the problems it registers.
package host

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiFile
import com.intellij.psi.util.descendants

fun inspect(file: PsiFile, shortName: String): List<ProblemDescriptor> {
    val extension = PluginDescriptor.extensions("localInspection").single { it["shortName"] == shortName }
    val holder = ProblemsHolder(file)
    val visitor = PluginDescriptor.instantiate<LocalInspectionTool>(extension["implementationClass"]!!)!!.buildVisitor(holder, false)
    file.descendants().forEach { it.accept(visitor) }
    return holder.results
}
