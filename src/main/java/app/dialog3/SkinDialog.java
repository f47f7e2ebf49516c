/*
 * A horizontal skin picker that previews each tapped skin live and keeps it only if OK is pressed.
 * createContentView saves the theme in use, then refreshSkinList loads the list: RefreshSkinsTask
 * reads all themes on a background thread and UpdateSkinListTask fills the adapter on the UI
 * thread. Tapping a skin, or returning a picked image from another screen, goes through applySkin
 * to ApplySkinTask in the background and ApplySkinCallback on the main thread, which sets the
 * theme and refreshes the list again. On dismiss without OK, the saved theme is restored.
 */
package app.dialog3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.music.activity.base.BMusicActivity;

import app.dialog2.ThemedDialogSheet;
import app.glide.ImageUtils;
import app.theme.ColorTheme;
import data.BackgroundTask;
import recycler.BaseRecyclerAdapter;
import skin.SkinDrawable;
import skin.Theme;
import skin.ThemeManager;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SkinDialog extends ThemedDialogSheet implements View.OnClickListener {
    private TextView cancelView;
    /**
     * Set to true only by the OK button; onDismiss reads it to decide whether the previewed skin
     * stays.
     */
    private boolean confirmed = false;
    private TextView okView;
    LinearLayoutManager layoutManager;
    SkinAdapter skinAdapter;
    /**
     * The theme that was current when the view was created, restored on dismiss unless confirmed.
     */
    private Theme savedTheme;

    /**
     * Validation runs off the main thread; a null theme is ignored, and addToList is true only for
     * a skin built from a picked image.
     */
    private void applySkin(ColorTheme colorTheme, boolean addToList) {
        Context context = ((BMusicActivity) activity).getApplicationContext();
        if (colorTheme != null) {
            BackgroundTask.execute(new ApplySkinTask(this, colorTheme, context, addToList));
        }
    }

    /**
     * Colours the buttons from the current theme at once, then reloads the list in the background;
     * scrollToCurrent tells UpdateSkinListTask to bring the current skin into view.
     */
    final void refreshSkinList(boolean scrollToCurrent) {
        updateTextColors((ColorTheme) ThemeManager.getInstance().getCurrentTheme());
        BackgroundTask.execute(new RefreshSkinsTask(this, scrollToCurrent));
    }

    private void updateTextColors(ColorTheme colorTheme) {
        cancelView.setTextColor(colorTheme.getThemeColor());
        okView.setTextColor(colorTheme.getThemeColor());
    }


    @Override
    protected float getDimAmount() {
        return 0.0f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 with a non-null result Intent is handled; every other result gets
        // only the base class handling.
        if (requestCode == 1 && intent != null) {
            Context context = ((BMusicActivity) activity).getApplicationContext();
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The Uri is resolved to a file path on the background thread; a null path
                    // shows a toast and no skin is created.
                    String path = ImageUtils.getPathFromUri(context, intent.getData());
                    if (path == null) {
                        ToastUtil.show(context, R.string.skin_result_null);
                        return;
                    }
                    // applySkin is called from the background thread here and schedules its own
                    // background task; addToList true makes the callback register the new skin and
                    // scroll to it.
                    applySkin(app.theme.ThemeManager.getInstance().createCustomTheme(path), true);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the cancel and OK buttons are handled; both dismiss and differ only in the
        // confirmed flag.
        if (id != R.id.dialog_button_cancel) {
            if (id != R.id.dialog_button_ok) {
                return;
            }
            confirmed = true;
            dismiss();
            return;
        }
        confirmed = false;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // restore the theme that was active before the dialog unless the choice was confirmed
        if (savedTheme != null && !confirmed) {
            ThemeManager.getInstance().setCurrentTheme(savedTheme);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        // The sheet background is rebuilt before the base styling runs, so it follows the theme
        // being applied.
        updateBackground(cornerLayout);
        super.applyTheme(theme);
    }

    class SkinAdapter extends BaseRecyclerAdapter {
        private final List items = new ArrayList<>();
        private LayoutInflater inflater;

        SkinAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void onBind(BaseViewHolder viewHolder, int position) {
            ((SkinViewHolder) viewHolder).bind((ColorTheme) items.get(position), position);
        }

        /**
         * Found with equals against the current theme; indexOf gives -1 when the current theme is
         * not in the list.
         */
        public int indexOfCurrentSkin() {
            return items.indexOf(ThemeManager.getInstance().getCurrentTheme());
        }

        @Override
        public SkinViewHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
            return new SkinViewHolder(inflater.inflate(R.layout.dialog_skin_item, viewGroup,
                    false));
        }

        public void setSkins(List list) {
            items.clear();
            items.addAll(list);
            // Replaces the whole list and rebinds every item, which also refreshes every check
            // mark.
            notifyDataSetChanged();
        }
    }

    private class SkinViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements View.OnClickListener {
        ColorTheme colorTheme;
        int position;
        ImageView imageView;
        ImageView checkView;

        SkinViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.theme_image);
            checkView = view.findViewById(R.id.theme_check);
            itemView.setOnClickListener(this);
        }

        void bind(ColorTheme colorTheme, int position) {
            this.colorTheme = colorTheme;
            this.position = position;
            colorTheme.applyBackground(imageView);
            // The check mark shows only on the item equal to the current theme and is recomputed
            // on every bind.
            checkView.setVisibility(this.colorTheme.equals(ThemeManager.getInstance().getCurrentTheme()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored once the activity is destroyed, and tapping the skin already in use
            // does nothing.
            if (!((BMusicActivity) activity).isDestroyed()) {
                final ColorTheme colorTheme = this.colorTheme;
                if (colorTheme != null && !colorTheme.equals(ThemeManager.getInstance().getCurrentTheme())) {
                    // addToList is false, so previewing a skin from the list never registers it
                    // again.
                    applySkin(this.colorTheme, false);
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_skin, null);
        cancelView = view.findViewById(R.id.dialog_button_cancel);
        okView = view.findViewById(R.id.dialog_button_ok);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(skinAdapter = new SkinAdapter(getLayoutInflater()));
        // Captured before any preview so onDismiss can restore it; the first refresh passes false,
        // so the list does not scroll.
        savedTheme = ThemeManager.getInstance().getCurrentTheme();
        refreshSkinList(false);
        // Styles the freshly inflated view tree with the current theme before it is returned.
        ThemeManager.getInstance().applyTheme(view);
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // The background is built from the current theme and covered with a fixed mask colour.
        SkinDrawable skinDrawable = new SkinDrawable(theme.createBackground());
        skinDrawable.setMaskColor(218103808);
        return skinDrawable;
    }

}
