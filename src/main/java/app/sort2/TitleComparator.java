/*
 * Orders MediaSets by cover path, ignoring case, with the result negated when reverse is set.
 */
package app.sort2;

import com.prisario.mediaplayer.entity.MediaSet;

import app.sort.SortComparator;

public class TitleComparator extends SortComparator {

	public int compare(Object obj, Object obj2) {
		int result = compareByTitle((MediaSet) obj, (MediaSet) obj2);
		return reverse ? -result : result;
	}

	public int compareByTitle(MediaSet mediaSet, MediaSet mediaSet2) {
		// When both paths are null they compare as equal.
		if (mediaSet.getCoverPath() == null) {
			// Null paths sort after non-null ones: null against "a.jpg" returns 1.
			return mediaSet2.getCoverPath() == null ? 0 : 1;
		}
		if (mediaSet2.getCoverPath() == null) {
			return -1;
		}
		return mediaSet.getCoverPath().compareToIgnoreCase(mediaSet2.getCoverPath());
	}

}
