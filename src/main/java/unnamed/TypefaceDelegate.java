/*
 * A font fetch callback that wraps another. On success it first applies the typeface to the stored
 * paint through the style spec, then forwards the same arguments to the delegate, so the paint is
 * already updated when the delegate runs. Failures pass straight through with their reason code.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class TypefaceDelegate extends FontFetchCallback {
    public final TextPaint paint;
    public final TextStyleSpec applier;
    public final Context context;
    public final FontFetchCallback delegate;

    public TypefaceDelegate(TextStyleSpec applier, Context context, TextPaint textPaint, FontFetchCallback delegate) {
        this.applier = applier;
        this.context = context;
        this.paint = textPaint;
        this.delegate = delegate;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        this.delegate.onFontRetrievalFailed(reason);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean synchronous) {
        this.applier.applyTypeface(this.context, this.paint, typeface);
        this.delegate.onFontRetrieved(typeface, synchronous);
    }
}
