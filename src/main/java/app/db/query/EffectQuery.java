/*
 * Turns equalizer rows into Effects: query reads the id, name and five band levels of each
 * matching row in id order, and run uses it for one id, giving null when no row has it.
 */
package app.db.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;
import app.db.helper.DatabaseHelper;

import com.prisario.mediaplayer.equalizer.Effect;

import util.IoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer preset with one id, or null when there is none. Also reads equalizer rows into
 * Effects for the other preset queries of this package.
 */
public class EffectQuery implements DbAction {
    /**
     * Cursor indexes follow this order: 0 is the id, 1 the name, and band i comes from column 2 +
     * i, so b1 is column 2 and b5 column 6.
     */
    private static final String[] COLUMNS = {"_id", "name", "b1", "b2", "b3", "b4", "b5"};

    private final int effectId;

    public EffectQuery(int effectId) {
        this.effectId = effectId;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public Effect run(SQLiteDatabase db) {
        List<Effect> effects = query(db, "_id = ?", new String[]{String.valueOf(effectId)});
        return effects.isEmpty() ? null : effects.get(0);
    }

    /**
     * The presets matching selection, by id.
     */
    static List<Effect> query(SQLiteDatabase db, String selection, String[] args) {
        List<Effect> effects = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null selection matches every row; sorting by _id puts the custom preset, id 1,
            // first.
            cursor = db.query(DatabaseHelper.EQUALIZER, COLUMNS, selection, args, null, null, "_id");
            while (cursor.moveToNext()) {
                Effect effect = new Effect();
                effect.setPresetIndex(cursor.getInt(0));
                effect.setName(cursor.getString(1));
                for (int i = 0; i < 5; i++) {
                    effect.setBandLevel(i, cursor.getInt(2 + i));
                }
                effects.add(effect);
            }
        } finally {
            // Done in finally so the cursor is released even when reading a row throws.
            IoUtils.closeQuietly(cursor);
        }
        return effects;
    }
}
