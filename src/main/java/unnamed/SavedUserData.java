/*
 * Parcelable record of a saved data string and its update time. The string can be parsed as a JSON
 * array, or the record can be wrapped into a JSON object string. Parceling writes the time and
 * then the string, and the parcel constructor reads them back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SavedUserData implements Parcelable {
    public static final Parcelable.Creator<SavedUserData> CREATOR = new Parcelable.Creator<SavedUserData>() {
        @Override
        public SavedUserData createFromParcel(Parcel src) {
            return new SavedUserData(src);
        }

        @Override
        public SavedUserData[] newArray(int i) {
            return new SavedUserData[i];
        }
    };

    public long updatedTime;

    public String data;


    /**
     * Leaves updatedTime at 0 and data null.
     */
    public SavedUserData() {
    }

    public SavedUserData(Parcel src) {
        this.updatedTime = src.readLong();
        this.data = src.readString();
    }

    public SavedUserData(String str, long j) {

        this.data = str;
        this.updatedTime = j;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Logs the error and returns null when data cannot be parsed as a JSON array, so callers must
     * handle null.
     */
    public final JSONArray getDataArray() {
        try {
            return new JSONArray(this.data);
        } catch (Exception e) {
            ErrorLogger.logError(e, WorkLifeUtils.INSTANCE, "WLBalance.SavedUD");
            return null;
        }
    }

    /**
     * Wraps the record as an object with data and updated_dttm keys. It logs the error and returns
     * null if building the object fails.
     */
    public final String toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("data", this.data);
            jSONObject.put("updated_dttm", this.updatedTime);
            return jSONObject.toString();
        } catch (Exception e) {
            ErrorLogger.logError(e, WorkLifeUtils.INSTANCE, "WLBalance.SavedUD");
            return null;
        }
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.updatedTime);
        dest.writeString(this.data);
    }
}
