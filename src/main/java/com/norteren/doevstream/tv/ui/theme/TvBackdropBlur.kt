package com.norteren.doevstream.tv.ui.theme

import com.norteren.doevstream.core.ui.util.PreBlurTransformation

/** Pre-blur transformation used for TV backdrops. */
class TvBackdropBlur(targetWidth: Int = 192, radius: Int = 6) : PreBlurTransformation(targetWidth, radius, "tv_backdrop_blur")
