package app.sort2;

import com.prisario.mediaplayer.entity.MediaSet;

/**
 * Sorts by video count with cover path as tie-breaker; the reverse flag is stored inverted.
 */
public class CountComparator extends TitleComparator {
	@Override
	public void setReverse(boolean reverse) {
		super.setReverse(!reverse);
	}

	@Override
	public int compare(Object obj, Object obj2) {
		int result = compareByTitle((MediaSet) obj, (MediaSet) obj2);
		return reverse ? -result : result;
	}

	@Override
	public int compareByTitle(MediaSet mediaSet, MediaSet mediaSet2) {
		// Count difference as the result: 3 and 5 videos give -2.
		int videoCount = mediaSet.getVideoCount() - mediaSet2.getVideoCount();
		return videoCount == 0 ? super.compareByTitle(mediaSet, mediaSet2) : videoCount;
	}

}
