/*
 * Mutable holder for what an action works on: one song, a list of songs, a music set, or a
 * combination of these. The setters return this so calls can be chained. Fields start out null,
 * and each action decides which one takes precedence through its own null checks.
 */
package app.musicaction;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

public class MusicSelection
{
    private Music music;
    private List musics;
    /**
     * DeleteAction reads this and deletes nothing when it is non-null.
     */
    private List otherMusics;
    private MusicSet musicSet;

    public Music getMusic()
    {
        return music;
    }

    public List getMusics()
    {
        return musics;
    }

    public MusicSet getMusicSet()
    {
        return musicSet;
    }

    public List getOtherMusics()
    {
        return otherMusics;
    }

    public MusicSelection setMusic(Music music)
    {
        this.music = music;
        return this;
    }

    public MusicSelection setMusics(List musics)
    {
        this.musics = musics;
        return this;
    }

    public MusicSelection setMusicSet(MusicSet musicSet)
    {
        this.musicSet = musicSet;
        return this;
    }
}
