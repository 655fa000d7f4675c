package com.norteren.doevstream.tv.trailer

/** The TV module's trailer extractor: core's, under the name the TV DI graph binds on its own. */
class TrailerExtractor : com.norteren.doevstream.core.trailer.TrailerExtractor()
