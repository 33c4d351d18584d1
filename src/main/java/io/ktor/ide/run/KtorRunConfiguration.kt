/*
 * Defines an IDE run configuration that launches a Ktor application from a chosen main class. All
 * persisted settings except environment variables live in a private bean. readExternal and
 * writeExternal move that bean, the environment map and run-configuration extension data to and
 * from XML. checkConfiguration validates the module, class, main method, JRE and working directory
 * before getState builds a KtorRunProfileState. Refactoring listeners follow renames and moves of
 * the main class or its Kotlin file and rewrite the stored class name. They also move the working
 * directory, but only while it still equals the default derived from filePath.
 */
package io.ktor.ide.run

import com.intellij.execution.CommonJavaRunConfigurationParameters
import com.intellij.execution.CommonProgramRunConfigurationParameters
import com.intellij.execution.ConfigurationWithCommandLineShortener
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.Executor
import com.intellij.execution.JavaExecutionUtil
import com.intellij.execution.JavaRunConfigurationExtensionManager
import com.intellij.execution.ShortenCommandLine
import com.intellij.execution.SingleClassConfiguration
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.JavaRunConfigurationModule
import com.intellij.execution.configurations.ModuleBasedConfiguration
import com.intellij.execution.configurations.RefactoringListenerProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.util.JavaParametersUtil
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.refactoring.listeners.RefactoringElementAdapter
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.util.PathUtil
import com.intellij.util.xmlb.XmlSerializer
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.classFqName
import org.jdom.Element
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UFile
import org.jetbrains.uast.getMainMethodClass
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

@Suppress("UnstableApiUsage")
class KtorRunConfiguration(
    project: Project,
    factory: ConfigurationFactory,
    name: String
) : ModuleBasedConfiguration<JavaRunConfigurationModule, Element>(
    name,
    JavaRunConfigurationModule(project, true),
    factory
), SingleClassConfiguration, CommonJavaRunConfigurationParameters, ConfigurationWithCommandLineShortener,
    RefactoringListenerProvider {

    /**
     * Backing store for the interface accessors below; XmlSerializer reads and writes this object
     * as a whole, so a new persisted setting belongs here as a field.
     */
    private val config = KtorRunConfigurationBean()
    /**
     * Kept outside the bean and persisted through EnvironmentVariablesComponent; setEnvs refills
     * this same instance, so the map returned by getEnvs is never replaced.
     */
    private val envs = mutableMapOf<String, String>()

    /**
     * Offers only the project modules that contain the class named by config.mainClass.
     */
    override fun getValidModules() = JavaRunConfigurationModule.getModulesForClass(project, config.mainClass)

    override fun suggestedName() = JavaExecutionUtil.getPresentableClassName(config.mainClass)

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = KtorRunConfigurationFragmentEditor(this)

    @Throws(RuntimeConfigurationException::class)
    override fun checkConfiguration() {
        checkClass()

        JavaParametersUtil.checkAlternativeJRE(this)
        ProgramParametersUtil.checkWorkingDirectoryExist(this, project, null)
        JavaRunConfigurationExtensionManager.checkConfigurationIsValid(this)
    }

    @Throws(RuntimeConfigurationException::class)
    fun checkClass() {
        // Resolves config.mainClass within the configured module and passes the bundle message to
        // use when no class is named.
        val mainClass = configurationModule.checkModuleAndClassName(
            config.mainClass,
            KtorStarterBundle.message("ktor.run.configuration.class.not.specified")
        )
        // With strict = false the element itself counts if it is a UClass; a null at any step
        // makes the comparison with true fail, so an unresolvable class is reported as lacking a
        // main method.
        if (mainClass.getUastParentOfType<UClass>(strict = false)?.hasMainMethod() != true) {
            throw RuntimeConfigurationException(
                ExecutionBundle.message(
                    "main.method.not.found.in.class.error.message",
                    config.mainClass
                )
            )
        }
    }

    /**
     * A class qualifies when getMainMethodClass recognises at least one of its methods.
     */
    private fun UClass.hasMainMethod(): Boolean = methods.any { getMainMethodClass(it) != null }

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
        val state = KtorRunProfileState(this, environment)
        // The console builder is created for the project with the module's search scope.
        state.consoleBuilder =
            TextConsoleBuilderFactory.getInstance().createBuilder(project, configurationModule.searchScope)
        return state
    }

    override fun readExternal(element: Element) {
        // Reads the base state first, then extension data, then the bean, then the environment
        // map; writeExternal writes in the same order.
        super.readExternal(element)
        JavaRunConfigurationExtensionManager.instance.readExternal(this, element)
        XmlSerializer.deserializeInto(config, element)
        EnvironmentVariablesComponent.readExternal(element, envs)
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        JavaRunConfigurationExtensionManager.instance.writeExternal(this, element)
        XmlSerializer.serializeInto(config, element)
        EnvironmentVariablesComponent.writeExternal(element, envs)
    }

    /**
     * Converting to UAST lets Kotlin files and classes both be matched; any other element gets no
     * listener.
     */
    override fun getRefactoringElementListener(element: PsiElement) = when (val uElement = element.toUElement()) {
        is UFile -> getRefactoringFileListener(uElement)
        is UClass -> getRefactoringClassListener(uElement)
        else -> null
    }

    private fun getRefactoringFileListener(element: UFile): RefactoringElementListener? {
        // Listens only when the file's facade class name is the stored main class.
        if (config.mainClass != element.classFqName()) return null

        return object : RefactoringElementAdapter() {
            override fun elementRenamedOrMoved(newElement: PsiElement) {
                val file = newElement.toUElement() as? UFile ?: return
                // Must be captured before setMainClassName, because defaultWorkingDirectory is
                // derived from the main class; e.g. "app.ServerKt" gives filePath "app/Server.kt"
                // and default "app".
                val oldDefaultWorkingDirectory = defaultWorkingDirectory()
                setMainClassName(file.classFqName())
                updateWorkingDir(oldDefaultWorkingDirectory)
            }

            override fun undoElementMovedOrRenamed(newElement: PsiElement, oldQualifiedName: String) {
                // Undo takes the name from the restored file rather than from oldQualifiedName.
                val file = newElement.toUElement() as? UFile ?: return
                val oldDefaultWorkingDirectory = defaultWorkingDirectory()
                setMainClassName(file.classFqName())
                updateWorkingDir(oldDefaultWorkingDirectory)
            }
        }
    }

    private fun getRefactoringClassListener(element: UClass): RefactoringElementListener? {
        // Only the configured main class, matched by qualified name, gets a listener.
        if (element.qualifiedName != config.mainClass) return null

        return object : RefactoringElementAdapter() {
            override fun elementRenamedOrMoved(newElement: PsiElement) {
                val uClass = newElement.toUElement() as? UClass ?: return
                val oldDefaultWorkingDirectory = defaultWorkingDirectory()
                setMainClassName(uClass.qualifiedName)
                updateWorkingDir(oldDefaultWorkingDirectory)
            }

            /**
             * For classes the undo restores oldQualifiedName directly, since the element may still
             * carry the refactored name.
             */
            override fun undoElementMovedOrRenamed(newElement: PsiElement, oldQualifiedName: String) {
                val oldDefaultWorkingDirectory = defaultWorkingDirectory()
                setMainClassName(oldQualifiedName)
                updateWorkingDir(oldDefaultWorkingDirectory)
            }
        }
    }

    private fun updateWorkingDir(oldDefaultWorkingDirectory: String?) {
        // The directory is reset only when it is null or equals the parent of the filePath before
        // the rename or move. Any other user-chosen directory survives the rename or move.
        val wasDefaultWorkingDirectory = workingDirectory == null || workingDirectory == oldDefaultWorkingDirectory
        if (wasDefaultWorkingDirectory) {
            workingDirectory = defaultWorkingDirectory()
        }
    }

    private fun defaultWorkingDirectory(): String? {
        // Example: mainClass "com.example.ApplicationKt" gives filePath
        // "com/example/Application.kt", whose parent is "com/example"; a null main class yields
        // null.
        return filePath?.let { PathUtil.getParentPath(it) }
    }

    var includeProvidedScope: Boolean
        get() = config.includeProvidedScope
        set(value) {
            config.includeProvidedScope = value
        }

    var ktorDevelopmentMode: Boolean
        get() = config.ktorDevelopmentMode
        set(value) {
            config.ktorDevelopmentMode = value
        }

    override fun setVMParameters(value: String?) {
        config.vmParameters = value
    }

    override fun getVMParameters() = config.vmParameters

    override fun isAlternativeJrePathEnabled() = config.alternativeJrePathEnabled

    override fun setAlternativeJrePathEnabled(enabled: Boolean) {
        config.alternativeJrePathEnabled = enabled
    }

    override fun getAlternativeJrePath() = config.alternativeJrePath

    override fun setAlternativeJrePath(path: String?) {
        config.alternativeJrePath = path
    }

    /**
     * Returns the stored name unchanged, without resolving it to a class.
     */
    override fun getRunClass() = config.mainClass

    /**
     * The configuration always targets a single class, never a package.
     */
    override fun getPackage(): String? {
        return null
    }

    override fun setMainClass(psiClass: PsiClass?) {
        // The module is read before the change and handed to restoreOriginalModule after setModule
        // points at the class's module.
        val originalModule = configurationModule.module
        // Stores the runtime qualified name of the class, which is the form the launcher uses.
        setMainClassName(JavaExecutionUtil.getRuntimeQualifiedName(psiClass!!))
        setModule(JavaExecutionUtil.findModule(psiClass))
        restoreOriginalModule(originalModule)
    }

    /**
     * Resolution goes through configurationModule, so the result depends on the selected module
     * and is null when the class is not found there.
     */
    override fun getMainClass() = configurationModule.findClass(config.mainClass)

    override fun setMainClassName(qualifiedName: String?) {
        config.mainClass = qualifiedName
    }

    override fun setProgramParameters(value: String?) {
        config.programParameters = value
    }

    override fun getProgramParameters() = config.programParameters

    override fun setWorkingDirectory(value: String?) {
        config.workingDirectory = value
    }

    override fun getWorkingDirectory() = config.workingDirectory

    override fun setEnvs(envs: Map<String, String>) {
        // Clears before copying, so keys missing from the argument are removed and the map is
        // replaced rather than merged.
        this.envs.clear()
        this.envs.putAll(envs)
    }

    override fun getEnvs() = envs

    override fun setPassParentEnvs(passParentEnvs: Boolean) {
        config.passParentEnvs = passParentEnvs
    }

    override fun isPassParentEnvs() = config.passParentEnvs

    override fun getShortenCommandLine() = config.shortenCommandLine

    override fun setShortenCommandLine(mode: ShortenCommandLine?) {
        config.shortenCommandLine = mode
    }

    // Maps the main class (a Kotlin file facade "pkg.FileKt") to its source path "pkg/File.kt" and back
    var filePath: String?
        get() = config.mainClass?.replace(".", "/")?.removeSuffix("Kt")?.plus(".kt")
        set(value) {
            // Inverse of the getter: "app/Server.kt" becomes "app.Server.kt", then "app.Server",
            // then "app.ServerKt".
            config.mainClass = value?.replace("/", ".")?.removeSuffix(".kt")?.plus("Kt")
        }

    /**
     * String settings default to "" rather than null. Parent environment is passed and provided
     * scope is included unless turned off; development mode is off unless turned on.
     */
    private data class KtorRunConfigurationBean(
        var mainClass: String? = "",
        var vmParameters: String? = "",
        var programParameters: String? = "",
        var workingDirectory: String? = "",
        var alternativeJrePathEnabled: Boolean = false,
        var alternativeJrePath: String? = "",
        var passParentEnvs: Boolean = true,
        var includeProvidedScope: Boolean = true,
        var shortenCommandLine: ShortenCommandLine? = null,
        var ktorDevelopmentMode: Boolean = false,
    )
}
