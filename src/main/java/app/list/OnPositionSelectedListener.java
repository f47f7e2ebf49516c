/*
 * Callback that receives one selected position as an int.
 */
package app.list;

public interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
