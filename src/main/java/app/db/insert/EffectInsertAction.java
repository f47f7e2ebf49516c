package app.db.insert;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.equalizer.Effect;

/**
 * Deletes an equalizer preset by its preset index (EffectDao.deleteEffect runs it); true when a
 * row went.
 */
public class EffectInsertAction implements DbAction {
    private final Effect effect;

    public EffectInsertAction(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        // The preset index is the row id. Any stored id is deleted, built-ins included;
        // EqualizerPopup limits deletion to ids above 23.
        return db.delete(DatabaseHelper.EQUALIZER, "_id = ?", new String[]{String.valueOf(effect.getPresetIndex())}) > 0;
    }
}
