package app.db.query;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbAction;

import com.prisario.mediaplayer.equalizer.Effect;

import java.util.List;

/**
 * Every equalizer preset by id, so the custom preset (id 1) comes first.
 */
public class AllEffectsQuery implements DbAction {
    public AllEffectsQuery() {
    }

    @Override
    public boolean needsTransaction() {
        return false;
    }

    @Override
    public List<Effect> run(SQLiteDatabase db) {
        // A null selection reads every row; EffectQuery.query orders the rows by _id.
        return EffectQuery.query(db, null, null);
    }
}
