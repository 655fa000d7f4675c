/*
 * Room database root whose only accessor returns the IPTV DAO.
 */
package com.norteren.doevstream.feature.iptv.data

import androidx.room.RoomDatabase

abstract class IptvDatabase : RoomDatabase() {
    abstract fun dao(): IptvDao
}
