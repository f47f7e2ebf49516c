/*
 * Switches a RecyclerView with an empty-state view that is inflated from a ViewStub on the first
 * showEmptyView. Text, image, button, extra-text and theme settings are stored, then applied when
 * the view is inflated. Only the text and image setters also update a view that already exists.
 * Each visibility swap is posted to the list's message queue. A loading spinner found next to the
 * list appears only after a one-second delay. The empty content stays invisible until its size is
 * known and it has been given a centred top margin.
 */
package app.audioui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.lb.library.configuration.ConfigurationLinearLayout;

import listener.OnViewSizeChangeListener;

import skin.Theme;
import skin.ThemeManager;

import util.DensityUtil;
import util.DrawableUtils;
import util.Logger;
import util.ViewUtils;

public class RecyclerEmptyModel implements OnViewSizeChangeListener {
    private RecyclerView recyclerView;
    private View emptyView;
    private ViewStub viewStub;
    private ProgressBar progressBar;

    private ConfigurationLinearLayout linearLayout;
    private Theme theme;
    /**
     * Added to an 80dp allowance when working out the space above the centred empty content.
     */
    private int topOffset;
    private String emptyTextValue;
    private int emptyImageRes;
    private String buttonText;
    private View.OnClickListener buttonClickListener;
    private boolean showButton;
    private boolean showExtraText;


    public RecyclerEmptyModel(RecyclerView recyclerview, ViewStub viewStub) {
        this.recyclerView = recyclerview;
        this.viewStub = viewStub;
        // The spinner is looked up under the list's parent. A missing parent or spinner turns
        // setLoading into a no-op.
        View view = (View) recyclerview.getParent();
        if (view != null) {
            progressBar = view.findViewById(R.id.loading_progress_bar);
            if (progressBar != null) {
                Drawable drawable = progressBar.getIndeterminateDrawable();
                if (drawable != null) {
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.WHITE));
                }
            }
        }
    }

    public void setEmpty(boolean empty) {
        if (empty) {
            showEmptyView();
        } else {
            showList();
        }
    }


    public void setEmptyImage(int imageResource) {
        this.emptyImageRes = imageResource;
        // Before inflation the resource is only stored for showEmptyView. A value of 0 clears the
        // image.
        if (emptyView != null) {
            ImageView emptyImage = emptyView.findViewById(R.id.empty_image);
            if (emptyImageRes != 0) {
                emptyImage.setImageResource(emptyImageRes);
            } else {
                emptyImage.setImageDrawable(null);
            }
        }
    }

    public void showList() {
        if (emptyView != null) {
            // Posted, like showEmptyView's swap, so the two changes run in call order on the same
            // queue. With no empty view yet, nothing needs hiding.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void showEmptyView() {
        // A ViewStub can be inflated only once, so the result is kept in emptyView and reused.
        if (emptyView == null) {
            emptyView = viewStub.inflate();
            linearLayout = emptyView.findViewById(R.id.empty_linear_layout);
            // Kept invisible until onViewSizeChanged has measured it and set its position, so it
            // first appears where it belongs.
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout.setOnViewSizeChangeListener(this);
            TextView button = emptyView.findViewById(R.id.empty_button);
            // The button and extra-text options are read only here. setShowButton, setButtonText,
            // setButtonClickListener and setShowExtraText therefore need to be called before the
            // first showEmptyView.
            if (showButton) {
                if (buttonText != null) {
                    button.setText(buttonText);
                }
                button.setVisibility(View.VISIBLE);
                if (buttonClickListener != null) {
                    button.setOnClickListener(buttonClickListener);
                }
            } else {
                button.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_extra).setVisibility(showExtraText ? View.VISIBLE : View.GONE);
            if (emptyTextValue != null) {
                TextView emptyText = emptyView.findViewById(R.id.empty_text);
                emptyText.setText(emptyTextValue);
            }
            if (emptyImageRes != 0) {
                ImageView emptyImage = emptyView.findViewById(R.id.empty_image);
                emptyImage.setImageResource(emptyImageRes);
            }
            // Falls back to the theme manager's current theme when applyTheme was not called
            // beforehand.
            if (theme == null) {
                applyTheme(ThemeManager.getInstance().getCurrentTheme());
            } else {
                applyTheme(theme);
            }
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }


    public void setLoading(boolean loading) {
        if (progressBar != null) {
            // Any pending show is cancelled first, so repeated calls never leave more than one
            // delayed runnable queued.
            progressBar.removeCallbacks(showProgressRunnable);
            if (loading) {
                // The spinner appears only if loading lasts longer than one second.
                progressBar.postDelayed(showProgressRunnable, 1000);
            } else {
                progressBar.setVisibility(View.GONE);
                // Dropping the reference makes every later setLoading call a no-op, and it also
                // stops a queued runnable from showing the spinner.
                progressBar = null;
            }
        }
    }

    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    public void setButtonText(String text) {
        this.buttonText = text;
    }

    public void setEmptyText(String text) {
        this.emptyTextValue = text;
        if (emptyView != null) {
            TextView emptyText = emptyView.findViewById(R.id.empty_text);
            emptyText.setText(emptyTextValue);
        }
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }


    public void setShowExtraText(boolean show) {
        this.showExtraText = show;
    }

    public void setShowButton(boolean show) {
        this.showButton = show;
    }

    @Override
    public void onViewSizeChanged(View view, int w, final int h) {
        if (Logger.enabled) {
            Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + w + " height:" + h);
        }
        // Zero sizes are skipped. The work is posted so the parent and content heights are read
        // after layout.
        if (w > 0 && h > 0) {
            view.post(() -> {
                if (linearLayout != null && linearLayout.getParent() != null) {
                    int totalHeight = ((View) linearLayout.getParent()).getHeight();
                    int layoutHeight = linearLayout.getHeight();
                    int dp80 = DensityUtil.dp2px(linearLayout.getContext(), 80f);
                    int topSpace = topOffset + dp80;
                    // Centres the content in the space left after topSpace. For example, a 1000px
                    // parent, 200px topSpace and 300px content give a top of 250px; negative
                    // results clamp to 0.
                    int top = Math.max(0, (totalHeight - topSpace - layoutHeight) / 2);
                    if (totalHeight > 0 && topSpace > 0) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                                linearLayout.getLayoutParams();
                        layoutParams.topMargin = top;
                        // Gravity is set to top-centre only inside a FrameLayout, so the top
                        // margin is measured from the parent's top.
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        }
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void applyTheme(Theme theme) {
        // The theme is stored even before inflation, and showEmptyView applies it then.
        this.theme = theme;
        if (emptyView != null) {
            ThemeManager.getInstance().applyTheme(emptyView, theme, (theme1, k, v) -> {
                if ("emptyButton".equals(k)) {
                    final TextView textView = (TextView) v;
                    textView.setTextColor(theme1.getThemeColor());
                    TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(theme1.getThemeColor()));
                    // Outlined background sized from 100dp and 1dp, its colours chosen by light or
                    // dark theme plus the theme's pressed colour.
                    ViewUtils.setBackground(v, DrawableUtils.createStrokeDrawable(DensityUtil.dp2px(v.getContext(), 100f), DensityUtil.dp2px(v.getContext(), 1f), theme1.isLightTheme() ? 0x1A000000 : 0x33FFFFFF, theme1.getPressedColor()));
                    return true;
                }
                if ("empty_image".equals(k)) {
                    ImageViewCompat.setImageTintList(((ImageView) v), ColorStateList.valueOf(theme1.isLightTheme() ? 0x33000000 : 0x80ffffff));
                    return true;
                }
                // Other keys return false, leaving those views unstyled by this handler.
                return false;
            });
        }
    }

}
