package app.sort2;

import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;

/**
 * Sorts by file modification time with cover path as tie-breaker; the reverse flag is stored
 * inverted.
 */
public class ModifiedTimeComparator extends TitleComparator {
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
		// Lazily fills in the modification time from the file on first comparison
		if (mediaSet.getDateModified() == 0) {
			if (mediaSet.getName() == null) {
				// Stores 1 for a null name so the lookup is not repeated and such sets sort among
				// the oldest.
				mediaSet.setDateModified(1L);
			} else {
				mediaSet.setDateModified(new File(mediaSet.getName()).lastModified());
			}
		}
		if (mediaSet2.getDateModified() == 0) {
			if (mediaSet2.getName() == null) {
				mediaSet2.setDateModified(1L);
			} else {
				mediaSet2.setDateModified(new File(mediaSet2.getName()).lastModified());
			}
		}
		long dateModified = mediaSet.getDateModified() - mediaSet2.getDateModified();
		// Maps the long difference to -1, 0 or 1 so it cannot overflow an int.
		return dateModified > 0 ? 1 : dateModified < 0 ? -1 : super.compareByTitle(mediaSet, mediaSet2);
	}
}
