package com.norteren.doevstream.feature.detail.trailer

/** The detail screen's trailer extractor (TrailerViewModel's): core's, under the name the DI graph binds on its own. */
class TrailerExtractor : com.norteren.doevstream.core.trailer.TrailerExtractor()
