// Stand-in for the Flutter engine's message-channel handler interface; the engine is the host and is not built here.
package messaging;

import core.Reply;

public interface MessageHandler {
    void onMethodCall(Object message, Reply reply);
}
