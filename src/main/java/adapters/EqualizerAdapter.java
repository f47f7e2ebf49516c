/*
 * Binds one bar per entry of the frequency array given to setPresets. Each bar's position comes
 * from the shared equalizer's gain for the band with the same index, so the array order must match
 * the equalizer's band order. The listener, enabled flag and band array are only pushed to bars
 * when they are bound. That is why each setter calls notifyDataSetChanged, and why refresh rebinds
 * with no new data, so bars pick up gains changed elsewhere.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.view.SeekBar;

import audio.AudioSessionManager;
import audio.EqualizerPresets;
import skin.ItemClickHandler;
import skin.ThemeManager;

/**
 * The equalizer's band bars: one vertical seek bar per band, labelled with its frequency. Each
 * bar carries its band index under R.id.seek_bar_index and shows the band's gain as its
 * position (the middle is flat).
 */
public class EqualizerAdapter extends RecyclerView.Adapter<EqualizerAdapter.BandHolder> {

    /**
     * Bar range is 0 to 100: a ratio of 0.5 from toRatio becomes progress 50.
     */
    private static final int MAX = 100;

    private final LayoutInflater inflater;
    private int[] bands = new int[0];
    private SeekBar.SeekBarListener clickListener;
    private boolean enabled = true;

    public EqualizerAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * The bands' center frequencies in Hz, as EqualizerPresets.getPresets gives them.
     */
    public void setPresets(int[] bands) {
        this.bands = bands;
        notifyDataSetChanged();
    }

    /**
     * Gets the bars' drag events.
     */
    public void setClickListener(SeekBar.SeekBarListener listener) {
        this.clickListener = listener;
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Re-reads the band gains.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public BandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_equalizer_band, parent, false);
        if (inflater.getContext() instanceof ItemClickHandler) {
            ThemeManager.getInstance().applyTheme(view, (ItemClickHandler) inflater.getContext());
        }
        return new BandHolder(view);
    }

    @Override
    public void onBindViewHolder(BandHolder holder, int position) {
        int frequency = bands[position];
        // Frequencies from 1000 Hz up are shown in whole kHz by integer division: 3600 gives "3k",
        // 14000 gives "14k", and 910 stays "910".
        holder.frequencyText.setText(frequency >= 1000 ? (frequency / 1000) + "k" : String.valueOf(frequency));
        // The listener reads this tag to know which band a dragged bar controls, since one
        // listener serves every bar.
        holder.seekBar.setTag(R.id.seek_bar_index, position);
        // Set on every bind because holders are recycled and setClickListener may have replaced
        // the listener.
        holder.seekBar.setOnSeekBarChangeListener(clickListener);
        holder.seekBar.setMax(MAX);
        int gain = AudioSessionManager.getInstance().getEqualizer().getBandGain(position);
        holder.seekBar.setProgress(Math.round(EqualizerPresets.toRatio(gain) * MAX));
        holder.seekBar.setEnabled(enabled);
    }

    @Override
    public int getItemCount() {
        return bands.length;
    }

    static class BandHolder extends RecyclerView.ViewHolder {
        final SeekBar seekBar;
        final TextView frequencyText;

        BandHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_band_seek);
            frequencyText = itemView.findViewById(R.id.equalizer_band_frequency);
        }
    }
}
