// Stand-in for the Flutter engine's channel reply callback; the engine is the host and is not built here.
package core;

public interface Reply {
    void reply(Object reply);
}
