/*
 * Static entry points for stored equalizer effects, each wrapping one DbAction in
 * DatabaseManager.execute. Writes are skipped for a null effect or one whose preset index is 0. A
 * null result, which execute produces when the action throws, becomes false in the boolean
 * methods. Lookups fall back from the requested id to id 5 and then to Effect.getDefault.
 */
package app.db;

import com.prisario.mediaplayer.equalizer.Effect;

import android.text.TextUtils;

import app.db.update.EffectBandsUpdate;
import app.db.update.EffectNameUpdate;

import app.db.insert.EffectInsertAction;

import app.db.check.EffectExistsAction;

import app.db.query.AllEffectsQuery;
import app.db.query.EffectOrDefaultQuery;
import app.db.query.EffectQuery;

import java.util.List;

public abstract class EffectDao {
    public static void saveEffect(Effect effect) {
        if (effect != null && effect.getPresetIndex() != 0) {
            DatabaseManager.getInstance().execute(new EffectBandsUpdate(effect));
        }
    }

    public static boolean renameEffect(Effect effect) {
        if (effect != null && effect.getPresetIndex() != 0) {
            // A null or empty name is rejected before any database work.
            if (!TextUtils.isEmpty(effect.getName())) {
                DbResult result = DatabaseManager.getInstance().execute(new EffectNameUpdate(effect));
                if (result.getResult() != null) {
                    return (Boolean) result.getResult();
                }
            }
        }
        return false;
    }

    public static boolean deleteEffect(Effect effect) {
        if (effect != null && effect.getPresetIndex() != 0) {
            DbResult result = DatabaseManager.getInstance().execute(new EffectInsertAction(effect));
            if (result.getResult() != null) {
                return (Boolean) result.getResult();
            }
        }
        return false;
    }

    public static boolean insertEffect(Effect effect) {
        if (effect != null && effect.getPresetIndex() != 0) {
            if (!TextUtils.isEmpty(effect.getName())) {
                DbResult result = DatabaseManager.getInstance().execute(new EffectExistsAction(effect));
                if (result.getResult() != null) {
                    return (Boolean) result.getResult();
                }
            }
        }
        return false;
    }

    public static Effect getEffectOrDefault(int effectId) {
        DbResult result = DatabaseManager.getInstance().execute(new EffectOrDefaultQuery(effectId));
        if (result.getResult() == null) {
            // getEffect adds its own fallbacks, so a missing id 5 row still falls through to the
            // default effect.
            return getEffect(5);
        }
        return (Effect) result.getResult();
    }

    public static Effect getEffect(int effectId) {
        DbResult result = DatabaseManager.getInstance().execute(new EffectQuery(effectId));
        // For getEffect(3) with no stored row, this queries id 5 next; the check on 5 keeps the
        // same query from running twice.
        if (result.getResult() == null && effectId != 5) {
            result = DatabaseManager.getInstance().execute(new EffectQuery(5));
        }
        if (result.getResult() == null) {
            result.setResult(Effect.getDefault());
        }
        return (Effect) result.getResult();
    }

    public static List getAllEffects() {
        DbResult result = DatabaseManager.getInstance().execute(new AllEffectsQuery());
        // Null when the query failed, since no fallback is applied here.
        return (List) result.getResult();
    }
}
