/*
 * Carries a VpnConfigError out of parsing as a thrown exception.
 */
package com.norteren.doevstream.feature.vpn

/**
 * The message is the error's name, and VpnConfigParser.check catches this to return error.
 */
class VpnConfigException(val error: VpnConfigError) : Exception(error.name)
