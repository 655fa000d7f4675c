package com.norteren.doevstream.feature.vpn

/**
 * How the tunnel scopes its routes (see [VpnConfigParser.forTunnel]):
 *
 * - [APP_ONLY]: `includeApplication` confines routes to our own package.
 * - [WHOLE_DEVICE]: no application restriction; the whole device uses the tunnel.
 */
enum class VpnMode { APP_ONLY, WHOLE_DEVICE }
