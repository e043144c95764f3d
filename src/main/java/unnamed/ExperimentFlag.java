/*
 * Typed configuration flag with an id, a key and a default value. Each concrete subtype reads its
 * value from a Bundle, JSON or SharedPreferences and writes it to a preferences editor. Every flag
 * adds itself to FlagRegistry.INSTANCE.store.flags when constructed, and the static factories pick
 * the subtype that matches the value type.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class ExperimentFlag<T> {
    
    public final int flagId;
    public final String key;
    public final T defaultValue;

    public ExperimentFlag(int flagId, String key, Object defaultValue) {
	this.flagId = flagId;
	this.key = key;
	// Unchecked cast: erasure means no type check happens here, so a mismatched default only fails
	// where it is used as T.
	this.defaultValue = (T) defaultValue;
        // Runs for every subclass instance, since each subclass constructor chain passes through
        // this one.
        FlagRegistry.INSTANCE.store.flags.add(this);
    }

    public static ExperimentFlag forExperimentId(int id) {
	StringFlag flag = new StringFlag("gads:sdk_core_constants:experiment_id", null);
	// The constructor has already put this flag in flags; adding it here places it in
	// experimentFlags as well.
	FlagRegistry.INSTANCE.store.experimentFlags.add(flag);
	return flag;
    }

    public static ExperimentFlag<Boolean> ofBoolean(int id, String key, Boolean value) {
	return new BooleanFlag(id, key, value);
    }

    public static ExperimentFlag<Integer> ofInt(int id, String key, int value) {
	return new IntFlag(key, value);
    }

    public static ExperimentFlag<Long> ofLong(int id, String key, long value) {
	return new LongFlag(key, value);
    }

    public static ExperimentFlag<Float> ofFloat(int id, String key, float value) {
	return new FloatFlag(key, value);
    }

    public static ExperimentFlag<String> ofString(int id, String key, String value) {
	return new StringFlag(key, value);
    }

    public abstract T readFromBundle(Bundle bundle);

    public abstract void writeToEditor(SharedPreferences.Editor editor, T value);

    public abstract T readFromJson(JSONObject json);

    public abstract T readFromPrefs(SharedPreferences prefs);
}
