/*
 * Declares the singleton-scoped multibound set of VaultSection implementations for injection.
 */
package com.norteren.doevstream.feature.iptv.sync

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.Multibinds

@Module
@InstallIn(SingletonComponent::class)
abstract class VaultSectionsModule {
    /**
     * Lets the set be injected even when no section is bound.
     */
    @Multibinds
    abstract fun vaultSections(): Set<VaultSection>
}
