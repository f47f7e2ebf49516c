package app.db.query;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

/**
 * The equalizer preset with one id, or the custom preset (id 1) when that id is not stored; null
 * only when neither is.
 */
public class EffectOrDefaultQuery implements DbAction {
    private final int effectId;

    public EffectOrDefaultQuery(int effectId) {
        this.effectId = effectId;
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public Effect run(SQLiteDatabase db) {
        // One query fetches both rows. Ordering by id puts the custom preset first.
        List<Effect> effects = EffectQuery.query(db, "_id = ? OR _id = 1", new String[]{String.valueOf(effectId)});
        for (Effect effect : effects) {
            // The requested id wins when it is stored; for id 1 the custom preset matches itself.
            if (effect.getPresetIndex() == effectId) {
                return effect;
            }
        }
        // When the requested id is absent, only the custom preset can remain.
        return effects.isEmpty() ? null : effects.get(0);
    }
}
