package com.mathworks.toolstrip;

/**
 * Previewer is the interface that drives tab previews.
 * <p/>
 * A component implementing it is notified through showPreview() and
 * hidePreview() when a preview is shown or hidden.
 */
public interface Previewer {
    /**
     * Client property key under which a previewer is stored.
     */
    public static final String PROPERTY_KEY = "previewer";

    /**
     * Called when the preview displays.
     */
    public void showPreview();

    /**
     * Called just prior to the preview's closing.
     */
    public void hidePreview();
}
