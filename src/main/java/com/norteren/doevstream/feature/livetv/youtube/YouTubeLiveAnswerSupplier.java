package com.norteren.doevstream.feature.livetv.youtube;

import unnamed.ii2;

public final class YouTubeLiveAnswerSupplier implements ii2 {
    @Override
    public final Object invoke() {
        // No state is kept; each invoke returns whatever Answer.create() yields.
        return YouTubeLiveRepository.Answer.create();
    }
}
