// Stand-in for the SDK's banner callback.
package lib.core.ads.banner.listener;

public interface BannerListener {
    void onBannerFailed();

    void onBannerLoaded();

    void onBannerClicked();
}
