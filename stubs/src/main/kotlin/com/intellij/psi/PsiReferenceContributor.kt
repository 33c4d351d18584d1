// Stand-in for the IDE's reference contributor: registers its providers with their patterns.
package com.intellij.psi

abstract class PsiReferenceContributor {
    abstract fun registerReferenceProviders(registrar: PsiReferenceRegistrar)
}
