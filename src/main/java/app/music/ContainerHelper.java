package app.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Prepares the view that hosts a screen's fragments before they are added: when the screen's
 * layout has no view with the container id, a full-size FrameLayout with that id is put in as the
 * first child of the root, the place of the content in the sliding panel layouts.
 */
public final class ContainerHelper {

    private ContainerHelper() {
    }

    public static void setupContainer(View root, int containerId) {
        // Repeated calls add nothing once the container exists.
        if (root.findViewById(containerId) != null) {
            return;
        }
        FrameLayout container = new FrameLayout(root.getContext());
        // root must be a ViewGroup; index 0 draws the container beneath the root's other children.
        container.setId(containerId);
        ((ViewGroup) root).addView(container, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
