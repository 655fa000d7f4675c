/*
 * An event value carrying the previous session. Equality and hash code follow that session, and
 * toString prints UserChanged(oldSession=...).
 */
package unnamed;

public final class UserChangedEvent implements yq6 {
    public final a78 oldSession;

    public UserChangedEvent(a78 oldSession) {
        // getClass throws NullPointerException for a null session, so hashCode never meets a null.
        oldSession.getClass();
        this.oldSession = oldSession;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserChangedEvent)) {
            return false;
        }
        return ya3.m(this.oldSession, ((UserChangedEvent) other).oldSession);
    }

    @Override
    public final int hashCode() {
        return this.oldSession.hashCode();
    }

    @Override
    public final String toString() {
        return "UserChanged(oldSession=" + this.oldSession + ")";
    }
}
