package com.norteren.doevstream.feature.iptv.data

import unnamed.kf6

/**
 * Table definitions, schema validation and the DAO instance live in IptvDatabase_Impl.
 */
abstract class IptvDatabase : kf6() {
    abstract fun dao(): IptvDao
}
