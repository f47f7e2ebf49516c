package app.db.check;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.equalizer.Effect;

/**
 * Saves an effect as a new equalizer preset under its name (EffectDao.insertEffect runs
 * it). The result is false when a preset already has that name; otherwise the effect takes the
 * new preset's id as its preset index and the result is true.
 */
public class EffectExistsAction implements DbAction {
    private final Effect effect;

    public EffectExistsAction(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean needsTransaction() {
        // A single insert needs no transaction.
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", effect.getName());
        // Exactly five bands are stored, as columns b1 to b5.
        for (int i = 0; i < 5; i++) {
            values.put("b" + (i + 1), effect.getBandLevel(i));
        }
        // The name column is unique, so a taken name makes the insert fail with -1.
        long id = db.insertWithOnConflict(DatabaseHelper.EQUALIZER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            return false;
        }
        // The seeded rows take ids 1 to 23, so AUTOINCREMENT gives a saved preset 24 or above,
        // which is the id EqualizerPopup lets delete.
        effect.setPresetIndex((int) id);
        return true;
    }
}
