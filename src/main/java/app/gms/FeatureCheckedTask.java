/*
 * Abstract task built with a sequence number. Subclasses decide, for a given zabq, whether they
 * are supported and which Features they require.
 */
package app.gms;

import com.google.android.gms.common.Feature;

public abstract class FeatureCheckedTask extends com.google.android.gms.common.api.internal.zai {
    public FeatureCheckedTask(int sequence) {
        super(sequence);
    }

    public abstract boolean isSupported(com.google.android.gms.common.api.internal.zabq active);

    public abstract Feature[] getFeatures(com.google.android.gms.common.api.internal.zabq active);
}
