/*
 * Contract for a remote service: storing, reading and removing keyed values, sync time, map and
 * list queries, sending events and messages with Bundles, and session, user and device
 * identifiers.
 */
package core.support;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface RemoteApi {

    void putValue(String value);

    String getToken();

    long getLastSyncTime();

    int getIntValue(String key);

    void remove(String key);

    Map fetchMap(String namespace, String packageName, boolean hasSynced);

    List queryList(String scheme, String authority);

    void sendEvent(String scheme, String authority, Bundle bundle);

    void sendMessage(String event, String sender, Bundle bundle);

    String getSessionId();

    String getUserId();

    String getDeviceId();

    void onReceiveBundle(Bundle bundle);
}
