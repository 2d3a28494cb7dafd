/*
 * Immutable timeout in milliseconds, with DEFAULT_TIMEOUT_MS set to 2500 ms.
 */
package retry;

public final class RequestTimeoutPolicy {
    public static final int DEFAULT_TIMEOUT_MS = 2500;
    public final int timeoutMs;

    public RequestTimeoutPolicy(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
