package listener;

import android.view.View;

/**
 * Told when a row of a list is tapped: the row's item, the tapped view and the adapter position.
 */
public interface MusicSetClickListener {

    void onItemClick(Object item, View view, int position);
}
