/*
 * Immutable value holding an optional image, a request and a throwable, exposed through a() and
 * b() and compared and hashed by all three fields.
 */
package unnamed;

public final class ErrorResult implements v23 {
    public final b23 image;
    public final r23 request;
    public final Throwable throwable;

    public ErrorResult(b23 image, r23 request, Throwable throwable) {
        this.image = image;
        this.request = request;
        this.throwable = throwable;
    }

    @Override
    public final b23 a() {
        return this.image;
    }

    @Override
    public final r23 b() {
        return this.request;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorResult)) {
            return false;
        }
        ErrorResult errorResult = (ErrorResult) obj;
        // image and request go through ya3.m, while throwable is compared with equals and so must
        // be non-null.
        return ya3.m(this.image, errorResult.image) && ya3.m(this.request, errorResult.request) && this.throwable.equals(errorResult.throwable);
    }

    @Override
    public final int hashCode() {
        b23 currentImage = this.image;
        // Computes (imageHash * 31 + requestHash) * 31 + throwableHash, with 0 for a null image;
        // e.g. hashes 1, 2 and 3 give (31 + 2) * 31 + 3 = 1026. request is dereferenced here, so
        // it must be non-null.
        return this.throwable.hashCode() + ((this.request.hashCode() + ((currentImage == null ? 0 : currentImage.hashCode()) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "ErrorResult(image=" + this.image + ", request=" + this.request + ", throwable=" + this.throwable + ')';
    }
}
