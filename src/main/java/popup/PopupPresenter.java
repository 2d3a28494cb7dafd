/*
 * Holds a reference to its activity and defines no behaviour of its own.
 */
package popup;

public final class PopupPresenter {
    public final Object activity;

    public PopupPresenter(Object activity) {
        this.activity = activity;
    }
}
