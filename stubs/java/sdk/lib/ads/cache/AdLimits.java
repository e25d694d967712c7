// Stand-in for the ad SDK's value floors per ad type: 0 unless a test sets one.
package sdk.lib.ads.cache;

import java.util.HashMap;
import java.util.Map;

public class AdLimits {
    private static final Map<Integer, Double> MIN_VALUES = new HashMap<>();

    public static synchronized double getMinValue(int type) {
        Double value = MIN_VALUES.get(type);
        return value == null ? 0 : value;
    }

    public static synchronized void setMinValue(int type, double value) {
        MIN_VALUES.put(type, value);
    }
}
