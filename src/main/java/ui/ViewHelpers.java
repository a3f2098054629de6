/*
 * Holds ToastHandler, a one-method interface with a static helper that only calls show.
 */
package ui;

/** Small view helpers. */
public final class ViewHelpers {

    /** Something that shows a message for a value (ToastDispatchRunnable's other modes). */
    public interface ToastHandler {
        void show(int value);

        /**
         * handler must not be null.
         */
        static void dispatch(ToastHandler handler, int value) {
            handler.show(value);
        }
    }
}
