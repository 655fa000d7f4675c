/*
 * Wraps another u18 so it can be placed under a different containing declaration. Nearly every
 * call forwards to the delegate, but l_2 returns the new owner, getIndex shifts the delegate's
 * index by indexOffset and S always answers true.
 */
package unnamed;

import java.util.List;

public final class InnerCopyTypeParameter implements u18 {
    public final u18 delegate;
    public final i91 containingDeclaration;
    /**
     * Added to the delegate's index: a delegate index of 1 with an offset of 2 gives 3.
     */
    public final int indexOffset;

    public InnerCopyTypeParameter(u18 delegate, i91 containingDeclaration, int indexOffset) {
        this.delegate = delegate;
        this.containingDeclaration = containingDeclaration;
        this.indexOffset = indexOffset;
    }

    @Override
    public final u18 a() {
        return this.delegate.a();
    }

    @Override
    public final Object E(m91 visitor, Object data) {
        return this.delegate.E(visitor, data);
    }

    @Override
    public final y94 O() {
        return this.delegate.O();
    }

    @Override
    public final boolean S() {
        // Answers true whatever the delegate says, unlike the forwarding overrides.
        return true;
    }

    @Override
    public final cv6 U() {
        return this.delegate.U();
    }

    @Override
    public final t07 e() {
        return this.delegate.e();
    }

    @Override
    public final im getAnnotations() {
        return this.delegate.getAnnotations();
    }

    @Override
    public final int getIndex() {
        return this.delegate.getIndex() + this.indexOffset;
    }

    @Override
    public final xy4 getName() {
        return this.delegate.getName();
    }

    @Override
    public final List getUpperBounds() {
        return this.delegate.getUpperBounds();
    }

    @Override
    public final z08 i() {
        return this.delegate.i();
    }

    @Override
    public final i91 l_2() {
        // Returns the declaration given to the constructor, not the delegate's, which is what puts
        // this copy under its new owner.
        return this.containingDeclaration;
    }

    @Override
    public final String toString() {
        // The suffix tells the copy apart from its delegate in debug output.
        return this.delegate + "[inner-copy]";
    }

    @Override
    public final boolean v() {
        return this.delegate.v();
    }

    @Override
    public final a98 z() {
        return this.delegate.z();
    }
}
