// Stand-in for the SDK's ad log record.
package sdk.core.model.ad;

public class AdLogInfo {
    public String placement;
    public int moduleId;
    public int positionId;
    public int adType;
    public String callToAction;
    public String cacheUsage;
    public int index = -1;
}
