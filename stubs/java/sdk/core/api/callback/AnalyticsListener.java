// Stand-in for the SDK's analytics callback: the SDK hands its own events to the app.
package sdk.core.api.callback;

import android.os.Bundle;

public interface AnalyticsListener {
    void onLogEvent(String key, Bundle bundle);

    void onSendEvents(String key, String attribute, String value);
}
