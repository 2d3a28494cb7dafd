// Stand-in for Play Services' Clock: time since boot in milliseconds.
package clock;

public interface ElapsedClock {
    long elapsedRealtime();
}
