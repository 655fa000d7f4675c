/*
 * Names the six top-level tabs of the TV home screen.
 */
package com.norteren.doevstream.tv.ui.home

enum class TvTab { Home, Shows, Movies, LiveTV, Adult, MyStuff }
