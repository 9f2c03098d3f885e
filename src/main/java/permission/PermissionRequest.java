package permission;

import views.StartBinding;

/**
 * A permission request: it asks through the fragment that its supplier finds or adds.
 */
public final class PermissionRequest {

    /**
     * The item that starts a request in a stream.
     */
    public static final Object TRIGGER = new Object();

    /**
     * Must be set before the composer runs, since it is read on each trigger.
     */
    public StartBinding fragmentSupplier;
}
