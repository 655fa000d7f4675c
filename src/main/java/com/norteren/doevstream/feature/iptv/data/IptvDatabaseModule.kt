/*
 * Builds the iptv.db Room database, a new instance on every call, and returns its DAO.
 */
package com.norteren.doevstream.feature.iptv.data

import android.content.Context
import androidx.room.Room

object IptvDatabaseModule {
    fun provideIptvDatabase(context: Context): IptvDatabase {
        val builder = Room.databaseBuilder(context, IptvDatabase::class.java, "iptv.db")
        // No migrations are given, so a version change in either direction drops and recreates the
        // tables.
        builder.fallbackToDestructiveMigration(true)
        builder.fallbackToDestructiveMigrationOnDowngrade(true)
        return builder.build()
    }

    fun provideIptvDao(db: IptvDatabase): IptvDao = db.dao()
}
