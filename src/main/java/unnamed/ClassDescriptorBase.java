/*
 * Supplies fixed defaults for a descriptor: empty lists, final modality, an enum-entry kind, a
 * constant visibility, false for each modifier flag, and types taken from getSubstitutionOf, which
 * yields vo4.b unless a subclass overrides it. Subclasses provide only the refined type, U and the
 * default type instance.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ClassDescriptorBase implements cm0, nm0 {

    public abstract wo4 getTypeRefined(f28 arg1);

    /**
     * When origin.f() holds, the plain substitution of type is returned unchanged; otherwise it is
     * wrapped in a k87 together with a substitutor built from origin.
     */
    public wo4 substitute(f28 origin, ot3 type) {
        wo4 substitutionOf;
        if(origin.f()) {
            substitutionOf = this.getSubstitutionOf(type);
            // A null substitution is handed to s.s0(12) and then thrown, so this branch never
            // returns null.
            if(substitutionOf == null) {
                s.s0(12);
                throw null;
            }
            return substitutionOf;
        }
        h28 substitutor = h28.e(origin);
        return new k87(this.getSubstitutionOf(type), substitutor);
    }

    public ClassDescriptorBase self() {
        return this;
    }

    public wo4 getSubstitutionOf(ot3 filter) {
        return vo4.b;
    }

    public Collection getDefaultCollection() {
        List list = Collections.EMPTY_LIST;
        if(list == null) {
            x02.s0(16);
            throw null;
        }
        return list;
    }

    public nl0 getDelegate() {
        return null;
    }

    @Override
    public List g0() {
        List list = Collections.EMPTY_LIST;
        if(list == null) {
            tl0.s0(18);
            throw null;
        }
        return list;
    }

    public List getNestedClasses() {
        List list = Collections.EMPTY_LIST;
        if(list == null) {
            s.s0(6);
            throw null;
        }
        return list;
    }

    @Override
    public ji1 getVisibility() {
        am1 visibility = bm1.e;
        if(visibility == null) {
            tl0.s0(17);
            throw null;
        }
        return visibility;
    }

    public zl0 getKind() {
        return zl0.ENUM_ENTRY;
    }

    public wo4 getDefaultType() {
        return vo4.b;
    }

    @Override
    public abstract cv6 U();

    public n56 getUnsupportedValue() {
        throw new UnsupportedOperationException();
    }

    public boolean isInline() {
        return false;
    }

    public boolean isFunInterface() {
        return false;
    }

    public boolean isExpect() {
        return false;
    }

    public boolean isActual() {
        return false;
    }

    public boolean isExternal() {
        return false;
    }

    @Override
    public os4 s() {
        return os4.FINAL;
    }

    public abstract wo4 getDefaultTypeInstance();

    public wo4 getSelfType() {
        // The result of zl1.h on xl1.c(this) is discarded, and the self type is then looked up
        // with ot3.z as the filter.
        zl1.h(xl1.c(this));
        wo4 substitutionOf = this.getSubstitutionOf(ot3.z);
        if(substitutionOf == null) {
            s.s0(17);
            throw null;
        }
        return substitutionOf;
    }

    public o88 getValueClassRepresentation() {
        return null;
    }
}
