/*
 * Treats two tracks as the same item only when both are non-null and share both id and size;
 * isEqual casts both arguments to Music.
 */
package app.player4;

import com.prisario.music.entity.Music;

public class MusicEquality implements ItemEquality {

    @Override
    public boolean isEqual(Object left, Object right) {
        return isSame(((Music) left), ((Music) right));
    }

    public boolean isSame(Music music, Music music2) {
        return music != null && music2 != null
                && music.getId() == music2.getId()
                && music.getSize() == music2.getSize();
    }
}
