/*
 * Stores an equalizer effect's name in the equalizer row whose id equals the effect's preset
 * index. run returns true when at least one row changed, and returns false when no row matched or
 * the update threw.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.equalizer.Effect;

public class EffectNameUpdate implements DbAction {
    private final Effect effect;

    public EffectNameUpdate(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("name", effect.getName());
        try {
            int id = db.update("equalizer", cv, "_id = " + effect.getPresetIndex(), null);
            return id > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
