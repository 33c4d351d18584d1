/*
 * Supplies the Ktor configuration keys that config-file support offers for a module, plus the
 * binder used to match them. getAllMetaConfigKeys returns keys only for modules that have the Ktor
 * server library. For those modules, collectKeys builds a fixed list of eleven deployment and
 * application keys, cached per module until Java libraries change. Each key points back to this
 * application-level service through getInstance.
 */
package io.ktor.ide.configurations.meta.key

import com.intellij.java.library.JavaLibraryModificationTracker
import com.intellij.microservices.jvm.config.MetaConfigKey
import com.intellij.microservices.jvm.config.MetaConfigKeyManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.hasKtorServerLibrary

/**
 * One instance per application, shared by all projects; per-module data lives in the module's
 * cached value, not in fields.
 */
@Service(Service.Level.APP)
class KtorMetaConfigKeyManager : MetaConfigKeyManager() {

    companion object {

        fun getInstance(): KtorMetaConfigKeyManager = service()

        /**
         * The only key that collectKeys gives an array-of-strings type.
         */
        const val APPLICATION_METHODS_KEY_NAME = "ktor.application.modules"
    }

    /**
     * A null module, or one without the Ktor server library, yields a new empty list. Copying the
     * cached list keeps callers' edits out of the cache.
     */
    override fun getAllMetaConfigKeys(module: Module?): MutableList<MetaConfigKey> {
        if (module != null && module.hasKtorServerLibrary()) {
            val libraryKeys = CachedValuesManager.getManager(module.project)
                .getCachedValue(module) { CachedValueProvider.Result.create(collectKeys(module), JavaLibraryModificationTracker.getInstance(module.project)) }
            return libraryKeys.toMutableList()
        }
        return ArrayList()
    }

    /**
     * Every module gets the same exact-name binder.
     */
    override fun getConfigKeyNameBinder(module: Module): ConfigKeyNameBinder = KtorConfigKeyNameBinder

    private fun collectKeys(module: Module): List<MetaConfigKey> {
        val project = module.project
        // Types are looked up in the module's own scope plus its libraries.
        val stringType = PsiType.getTypeByName("java.lang.String", project, GlobalSearchScope.moduleWithLibrariesScope(module))
        val intType = PsiType.getTypeByName("java.lang.Integer", project, GlobalSearchScope.moduleWithLibrariesScope(module))

        // Only host, rootPath and shutdown.url carry defaults; the two port keys use the Integer
        // type.
        return listOf(
            KtorMetaConfigKey(project, "ktor.deployment.host", KtorStarterBundle.message("ktor.yaml.property.description.host"), stringType, "0.0.0.0"),
            KtorMetaConfigKey(project, "ktor.deployment.port", KtorStarterBundle.message("ktor.yaml.property.description.port"), intType),
            KtorMetaConfigKey(project, "ktor.deployment.sslPort", KtorStarterBundle.message("ktor.yaml.property.description.sslPort"), intType),
            KtorMetaConfigKey(project, "ktor.deployment.watch", KtorStarterBundle.message("ktor.yaml.property.description.watch"), stringType),
            KtorMetaConfigKey(project, "ktor.deployment.rootPath", KtorStarterBundle.message("ktor.yaml.property.description.rootPath"), stringType, "/"),
            KtorMetaConfigKey(project, "ktor.deployment.shutdown.url", KtorStarterBundle.message("ktor.yaml.property.description.shutdown.url"), stringType, "/shutdown"),
            KtorMetaConfigKey(project, "ktor.deployment.ssl.keyStore", KtorStarterBundle.message("ktor.yaml.property.description.ssl.keyStore"), stringType),
            KtorMetaConfigKey(project, "ktor.deployment.ssl.keyAlias", KtorStarterBundle.message("ktor.yaml.property.description.ssl.keyAlias"), stringType),
            KtorMetaConfigKey(project, "ktor.deployment.ssl.keyStorePassword", KtorStarterBundle.message("ktor.yaml.property.description.ssl.keyStorePassword"), stringType),
            KtorMetaConfigKey(project, "ktor.deployment.ssl.privateKeyPassword", KtorStarterBundle.message("ktor.yaml.property.description.ssl.privateKeyPassword"), stringType),
            KtorMetaConfigKey(project, APPLICATION_METHODS_KEY_NAME, KtorStarterBundle.message("ktor.yaml.property.description.application.modules"), PsiArrayType(stringType))
        )
    }
}
