package callbacks;

/**
 * What the fragments of the editor ask of the activity.
 */
public interface EditMediaCallback {
    /** The named fragment has its view: the activity puts back a draft's objects. */
    void onComponentReady(String componentName);

    /** Opens the time ranges of the selected object. */
    void showDurationDialog();

    /** Undoes the last object of the current mode. */
    void undoLastObject();
}
