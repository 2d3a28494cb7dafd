// Stand-in for com.google.android.gms.common.Feature as used by the wallet API.
package features;

public final class Feature {
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
