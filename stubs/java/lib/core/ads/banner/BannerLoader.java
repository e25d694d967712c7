// Stand-in for the SDK's banner loader: no banner is ever filled, so load reports a failure.
package lib.core.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import lib.core.ads.banner.listener.BannerListener;

public class BannerLoader {
    private static final String TAG = "BannerLoader";
    private final RelativeLayout bannerView;
    private final Handler handler;
    private BannerListener listener;

    public BannerLoader(Activity activity, RelativeLayout bannerView, Handler handler) {
        this.bannerView = bannerView;
        this.handler = handler;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "load");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "failed");
                if (listener != null) {
                    listener.onBannerFailed();
                }
            }
        });
    }

    public void show() {
        Log.i(TAG, "show");
        bannerView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        Log.i(TAG, "hide");
        bannerView.setVisibility(View.GONE);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
