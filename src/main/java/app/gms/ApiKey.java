package app.gms;

import common.ObjectsHelper;

/**
 * Value key over api, options and scope name; equal keys have equal hashes.
 */
public final class ApiKey {
    private final com.google.android.gms.common.api.a_2 api;
    private final com.google.android.gms.common.api.a_2.d_2 apiOptions;
    private final String scopeName;
    private final int hashValue;

    public static ApiKey create(com.google.android.gms.common.api.a_2 api,
            com.google.android.gms.common.api.a_2.d_2 apiOptions, String scopeName) {
        return new ApiKey(api, apiOptions, scopeName);
    }

    private ApiKey(com.google.android.gms.common.api.a_2 api, com.google.android.gms.common.api.a_2.d_2 apiOptions,
            String scopeName) {
        this.api = api;
        this.apiOptions = apiOptions;
        this.scopeName = scopeName;
        // Hash computed once; all three inputs are final, so it stays consistent with equals.
        hashValue = ObjectsHelper.hash(this.api, this.apiOptions, this.scopeName);
    }

    public final String getApiName() {
        return api.b();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof ApiKey)) return false;
        ApiKey apiKey = (ApiKey) obj;
        // Null-tolerant comparison: two keys with null scope names and equal other fields are
        // equal.
        return ObjectsHelper.equal(api, apiKey.api)
                && ObjectsHelper.equal(apiOptions, apiKey.apiOptions)
                && ObjectsHelper.equal(scopeName, apiKey.scopeName);
    }

    @Override
    public final int hashCode() {
        return hashValue;
    }
}
