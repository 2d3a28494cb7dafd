/*
 * Turns a Throwable into a three-item reply: a code, the message and the stack trace text.
 */
package errors;

import android.util.Log;

import app.webview.NoActivityException;

import java.util.ArrayList;

public final class ErrorWrapper {
    private ErrorWrapper() {
    }

    public static ArrayList<Object> wrapError(Throwable error) {
        ArrayList<Object> reply = new ArrayList<>();
        // A NoActivityException gives its own code; any other error gives its simple class name,
        // for example "IllegalStateException".
        reply.add(error instanceof NoActivityException ? ((NoActivityException) error).code : error.getClass().getSimpleName());
        reply.add(error.getMessage());
        reply.add(Log.getStackTraceString(error));
        return reply;
    }
}
