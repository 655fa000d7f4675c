/*
 * Enumerates six player panel states; None means no panel is selected.
 */
package com.norteren.doevstream.feature.player

enum class ActivePanel { None, Subtitles, Audio, Settings, SpeedSub, PlayerSub }
