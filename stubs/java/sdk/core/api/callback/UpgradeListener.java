// Stand-in for the SDK's upgrade callback (no members are called).
package sdk.core.api.callback;

public interface UpgradeListener {
}
