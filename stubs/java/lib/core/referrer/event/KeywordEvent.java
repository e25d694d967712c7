// Stand-in for the SDK's EventBus event carrying the install keyword.
package lib.core.referrer.event;

public class KeywordEvent {
    public final String keyword;

    public KeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
