// Stand-in for the ad SDK's config entry for one ad type.
package sdk.lib.ads.config.model;

public class AdEntry {
    public Info info;
    public double value;

    public static class Info {
        public String platform;
    }
}
