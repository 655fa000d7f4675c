/*
 * Bundles app channels, picked channels and the addon load map into one triple without changing
 * any of them.
 */
package com.norteren.doevstream.feature.livetv

private fun combineChannelLists(
    appChannels: List<LiveChannel>,
    uiPicked: List<LiveChannel>,
    adds: Map<String, LiveGuideViewModel.AddonLoad>,
): Triple<List<LiveChannel>, List<LiveChannel>, Map<String, LiveGuideViewModel.AddonLoad>> =
    Triple(appChannels, uiPicked, adds)
