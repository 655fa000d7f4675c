package com.norteren.doevstream.feature.iptv.data

import android.content.Context
import unnamed.ek3

object IptvDatabaseModule {
    /**
     * Each call runs the builder again; nothing here caches the returned database.
     */
    fun provideIptvDatabase(context: Context): IptvDatabase {
        val builder = ek3.q(context, IptvDatabase::class.java, "iptv.db")
        builder.n = false
        builder.o = true
        builder.p = true
        return builder.b()
    }

    fun provideIptvDao(db: IptvDatabase): IptvDao = db.dao()
}
