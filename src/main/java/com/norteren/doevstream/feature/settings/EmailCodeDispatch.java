/*
 * Forwards a code to one of two static helpers as a one-argument callback. The byte kind, fixed at
 * construction, picks the helper. Each call unboxes the Integer argument and passes it with the
 * stored view model to that helper, then returns the helper's result.
 */
package com.norteren.doevstream.feature.settings;

import kotlin.jvm.functions.Function1;

public final class EmailCodeDispatch implements Function1 {
   public final byte kind;
   public final EmailCodeViewModel viewModel;

   public EmailCodeDispatch(EmailCodeViewModel viewModel, byte kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public final Object invoke(Object code) {
      byte kind = this.kind;
      // The cast and unboxing throw ClassCastException for a non-Integer argument and
      // NullPointerException for null, before any helper runs.
      int intValue = (Integer) code;
      EmailCodeViewModel viewModel = this.viewModel;
      // 0 resends the signup code, anything else sends the reset code
      switch (kind) {
         case 0:
            return EmailCodeViewModel$resendSignupCode$1.h(viewModel, intValue);
         default:
            return EmailCodeViewModel$sendResetCode$2.h(viewModel, intValue);
      }
   }
}
