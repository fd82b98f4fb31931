/*
 * Immutable sign-in options passed to Play services as API options. Whatever arguments the
 * constructor receives, it sets every field to false or null. As a result, all instances, EMPTY
 * included, are equal and share one hash code. equals and hashCode still go through all nine
 * fields, so they stay consistent with each other if the constructor starts keeping its arguments.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements Api.ApiOptions {
    /**
     * Shared default instance, built from all-false and all-null arguments with a null marker.
     */
    public static final SignInOptions EMPTY = new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    private final boolean requestIdToken;
    private final boolean requestEmail;
    private final String accountName;
    private final boolean requestProfile;
    private final boolean forceCodeForRefreshToken;
    private final String serverClientId;
    private final String hostedDomain;
    private final Long sessionId;
    private final Long expiryTime;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof SignInOptions)) {
            return false;
        }
        SignInOptions signInOptions = (SignInOptions)obj;
        // Equal only when all nine fields match. Booleans are compared by value, and the nullable
        // strings and longs go through Objects.equal, which treats two nulls as equal.
        return this.requestIdToken == signInOptions.requestIdToken && this.requestEmail == signInOptions.requestEmail && Objects.equal(this.accountName, signInOptions.accountName) && this.requestProfile == signInOptions.requestProfile && this.forceCodeForRefreshToken == signInOptions.forceCodeForRefreshToken && Objects.equal(this.serverClientId, signInOptions.serverClientId) && Objects.equal(this.hostedDomain, signInOptions.hostedDomain) && Objects.equal(this.sessionId, signInOptions.sessionId) && Objects.equal(this.expiryTime, signInOptions.expiryTime);
    }

    @Override
    public int hashCode() {
        // Boxes the booleans so all nine fields go into one Objects.hashCode call in the same
        // order equals checks them, keeping equal objects on equal hashes.
        return Objects.hashCode(Boolean.valueOf(this.requestIdToken), Boolean.valueOf(this.requestEmail), this.accountName, Boolean.valueOf(this.requestProfile), Boolean.valueOf(this.forceCodeForRefreshToken), this.serverClientId, this.hostedDomain, this.sessionId, this.expiryTime);
    }

    // every option is fixed; the arguments are ignored
    SignInOptions(boolean idToken, boolean email, String accName, boolean profile, String clientId, String domain, boolean forceCodeForRefreshToken, Long sessionId, Long id, SignInOptionsMarker marker) {
        this.requestIdToken = false;
        this.requestEmail = false;
        this.accountName = null;
        this.requestProfile = false;
        this.forceCodeForRefreshToken = false;
        this.serverClientId = null;
        this.hostedDomain = null;
        this.sessionId = null;
        this.expiryTime = null;
    }
}
