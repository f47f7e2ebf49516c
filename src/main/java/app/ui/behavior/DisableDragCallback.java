/*
 * A drag callback that refuses every drag, so the AppBarLayout cannot be dragged.
 */
package app.ui.behavior;

import com.google.android.material.appbar.AppBarLayout;

class DisableDragCallback extends AppBarLayout.Behavior.DragCallback {
        @Override
        public boolean canDrag(AppBarLayout appBarLayout) {
            return false;
        }
    }
