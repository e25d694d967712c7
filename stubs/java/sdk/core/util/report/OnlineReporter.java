// Stand-in for the SDK's online report: sends "online/report" to the game server on a background thread.
package sdk.core.util.report;

import android.content.Context;

import sdk.core.loader.RequestFactory;

public class OnlineReporter {
    public interface Callback {
        void onComplete();
    }

    public static void report(final Context context, final Callback callback) {
        new Thread() {
            @Override
            public void run() {
                RequestFactory.createDefault(context).build().execute("online/report");
                callback.onComplete();
            }
        }.start();
    }
}
