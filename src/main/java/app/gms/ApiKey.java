/*
 * Identifies an API client by its Api, its options and a scope name, so that it can serve as a
 * hash key. The hash is computed once from the three fields in the constructor, and equals
 * compares the same three fields with null-tolerant equality, so equal keys always have equal
 * hashes.
 */
package app.gms;

import com.google.android.gms.common.internal.Objects;

public final class ApiKey {
    private final com.google.android.gms.common.api.Api api;
    private final com.google.android.gms.common.api.Api.ApiOptions apiOptions;
    private final String scopeName;
    private final int hashValue;

    public static ApiKey create(com.google.android.gms.common.api.Api api,
            com.google.android.gms.common.api.Api.ApiOptions apiOptions, String scopeName) {
        return new ApiKey(api, apiOptions, scopeName);
    }

    private ApiKey(com.google.android.gms.common.api.Api api, com.google.android.gms.common.api.Api.ApiOptions apiOptions,
            String scopeName) {
        this.api = api;
        this.apiOptions = apiOptions;
        this.scopeName = scopeName;
        // All three fields are final, so caching the hash once here stays correct for the object's
        // whole lifetime.
        hashValue = Objects.hashCode(this.api, this.apiOptions, this.scopeName);
    }

    public final String getApiName() {
        return api.zad();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof ApiKey)) return false;
        ApiKey apiKey = (ApiKey) obj;
        return Objects.equal(api, apiKey.api)
                && Objects.equal(apiOptions, apiKey.apiOptions)
                && Objects.equal(scopeName, apiKey.scopeName);
    }

    @Override
    public final int hashCode() {
        return hashValue;
    }
}
