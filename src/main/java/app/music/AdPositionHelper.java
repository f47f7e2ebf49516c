/*
 * Translates between data indices and RecyclerView adapter positions for a list that places ad
 * slots among its items, as an IndexMapper. adCount slots come before the data, and unless the
 * helper is built with noFixedAd one more slot sits at offset 12 after them. setEnabled(false)
 * drops that slot from every mapping while adCount still applies. toViewPosition also adds
 * extraCount, which hasTrailingAd relies on. The helper creates and keeps the ad containers so
 * refreshAds can reload them together, and AdViewHolder restyles each ad view with the current
 * theme.
 */
package app.music;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ezmusicplayer.demo.R;
import com.prisario.adv.NativeAdsContainer;

import app.widget2.IndexMapper;
import skin.ItemClickHandler;
import skin.Theme;
import skin.ThemeManager;
import util.ContextUtil;
import util.DensityUtil;
import util.DrawableUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AdPositionHelper implements IndexMapper {
	/**
	 * Ad slot offsets counted after the adCount leading slots, in ascending order; each loop below
	 * stops at the first offset above the index.
	 */
	private final int[] adPositions;
	private int adCount, extraCount;
	private final Context context;
	private final List containers;
	private boolean enabled = true;

	public AdPositionHelper(Context context, boolean noFixedAd) {
		this.context = context;
		this.adPositions = noFixedAd ? new int[0] : new int[]{12};
		this.containers = new ArrayList();
	}

	@Override
	public int mapForward(int index) {
		// Negative indices pass through without adding adCount or any ad offset.
		if (index < 0) {
			return index;
		} else {
			if (enabled) {
				// Each offset at or below the running index pushes the index past that ad. With
				// {12} and adCount 1, index 5 gives 6 and index 12 gives 14, which leaves position
				// 13 for the ad.
				for (int ap : adPositions) {
					if (index < ap) {
						break;
					}
					index++;
				}
			}
			return index + adCount;
		}
	}

	@Override
	public int mapBackward(int index) {
		// Inverse of mapForward for item positions: 14 gives 13, passes one offset, and becomes
		// 12. The ad slot itself is not an item: 13 gives 12, passes the offset, and becomes 11,
		// so check isAdPosition before mapping an ad slot.
		index -= adCount;
		if (enabled) {
			// count the ads before the position, then remove them
			int passed = 0;
			for (int ap : adPositions) {
				if (index < ap) {
					break;
				}
				passed++;
			}
			index -= passed;
		}
		return index;
	}

	public int getAdCount() {
		return adCount;
	}

	public int toViewPosition(int index) {
		// Index 0 maps to 0 with neither offsets nor adCount and extraCount added, unlike every
		// other index.
		if (index == 0) {
			return 0;
		} else {
			if (enabled) {
				int shifted = index;
				for (int i = 0, length = adPositions.length; i < length; i++) {
					// Subtracting i turns the i-th offset, which already counts the earlier ads,
					// back into a data index. With {12}, adCount 1 and extraCount 1, index 12
					// shifts to 13 and returns 15, while index 5 returns 7.
					if (index < adPositions[i] - i) {
						break;
					}
					shifted++;
				}
				index = shifted;
			}
			return index + adCount + extraCount;
		}
	}


	public NativeAdsContainer createAdContainer(int layout) {
		NativeAdsContainer container = new NativeAdsContainer(context);
		container.setGroupName("ADMOB_NATIVE_BANNER");
		container.setAutoControl(false);
		container.setInflateLayoutId(layout);
		// The container starts loading as soon as it is created and stays in containers so
		// refreshAds can reach it until release clears the list.
		container.load();
		containers.add(container);
		return container;
	}

	public boolean hasTrailingAd(int position, int count) {
		// Treats count as the data index just past the end. With count 20, adCount 1 and
		// extraCount 1, toViewPosition gives 23, so positions from 22 up are true. A count of 0
		// maps to 0, so every position from -1 up is true whenever extraCount is above 0.
		return extraCount > 0 && position >= toViewPosition(count) - extraCount;
	}

	public boolean isBeforeFirstAd(int position) {
		return position < adCount;
	}

	public boolean isAdPosition(int position) {
		// Leading slots are never ads; beyond them only a position exactly at an offset counts,
		// e.g. 13 with adCount 1 and offsets {12}.
		if (position < adCount) {
			return false;
		} else {
			if (enabled) {
				position -= adCount;
				for (int ap : adPositions) {
					if (position < ap) {
						break;
					} else if (position == ap) {
						return true;
					}
				}
			}
			return false;
		}
	}

	public void refreshAds() {
		for (Object o : containers) {
			((NativeAdsContainer) o).refresh();
		}
	}

	/**
	 * Lets go of the containers this helper created, once their list is gone.
	 */
	public void release() {
		containers.clear();
	}

	public void setExtraCount(int extraCount) {
		this.extraCount = extraCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static class AdViewHolder extends RecyclerView.ViewHolder implements ItemClickHandler, NativeAdsContainer.OnNativeViewChangedListener {
		/**
		 * Theme used when the container swaps in a new ad view; it starts as the current theme and
		 * bindAd replaces it only with a non-null one.
		 */
		private Theme adData = ThemeManager.getInstance().getCurrentTheme();

		/**
		 * itemView must be a NativeAdsContainer or the cast throws; the holder registers itself so
		 * every newly shown ad view is themed too.
		 */
		public AdViewHolder(View itemView) {
			super(itemView);
			((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
		}

		@Override
		public void onNativeViewChanged(View nativeAdView) {
			if (nativeAdView != null) {
				ThemeManager.getInstance().applyTheme(nativeAdView, adData, this);
			}
		}

		public void bindAd(Theme adData) {
			if (adData != null) {
				this.adData = adData;
			}
			ThemeManager.getInstance().applyTheme(itemView, adData, this);
		}

		@Override
		public boolean applyTheme(Theme theme, Object tag, View view) {
			// Returns true for the four tags styled here and false for any other tag; the button
			// gets a 2dp corner radius converted to pixels for the view's density.
			if ("nativeAdButton".equals(tag)) {
				int radius = DensityUtil.dp2px(view.getContext(), 2);
				ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(ContextUtil.getColor(view.getContext(), R.color.appwall_color_install_green), 0xffffffff & 0x1affffff, radius));
				return true;
			} else if ("nativeAdBackground".equals(tag)) {
				view.setBackgroundColor(theme.isLightTheme() ? 0x0d000000 : 0x0dffffff);
				return true;
			} else if ("nativeAdDivider".equals(tag)) {
				view.setBackgroundColor(theme.isLightTheme() ? 0x0d000000 : 0x0dffffff);
				return true;
			} else if ("nativeAdFlag".equals(tag)) {
				TextView textView = (TextView) view;
				textView.setTextColor(theme.getTextColor());
				textView.setBackgroundColor(theme.isLightTheme() ? 0x1a000000 : 0x33ffffff);
				return true;
			}
			return false;
		}
	}

}
