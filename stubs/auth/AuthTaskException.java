// Stand-in for Firebase Auth's exception that carries an error code.
package auth;

public final class AuthTaskException extends Exception {
    public final String code;

    public AuthTaskException(String code, String message) {
        super(message);
        this.code = code;
    }
}
