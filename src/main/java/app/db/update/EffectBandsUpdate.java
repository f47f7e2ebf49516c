/*
 * Writes an equalizer effect's five band levels into the equalizer row whose id equals the
 * effect's preset index. run returns true only when at least one row changed, and returns false
 * when no row matched or the update threw.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.equalizer.Effect;

public class EffectBandsUpdate implements DbAction {
    private final Effect effect;

    public EffectBandsUpdate(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // Band columns are named b1..b5
        for (int i = 0; i < 5; i++) {
            // Index i runs from 0 to 4, so getBandLevel(0) is stored in b1 and getBandLevel(4) in
            // b5.
            cv.put("b" + (i + 1), effect.getBandLevel(i));
        }
        try {
            int id = db.update("equalizer", cv, "_id = " + effect.getPresetIndex(), null);
            return id > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
