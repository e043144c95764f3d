/*
 * Listener for opening an offline buffered ping database. On success it hands the SQLiteDatabase
 * to the PingDbTask. Both a failed open and an exception from the task end as an AdLog warning
 * rather than a thrown error.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public final class OfflinePingDbCallback implements ResultListener
{
    public final PingDbTask pingBuffer;

    public OfflinePingDbCallback(PingDbTask pingBuffer) {
        this.pingBuffer = pingBuffer;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast sits outside the try, so a result of another type throws ClassCastException to
        // the caller.
        SQLiteDatabase database = (SQLiteDatabase)result;

        try {
            this.pingBuffer.run(database);
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so the length test drops the detail
            // only when the message is empty.
            String detail = String.valueOf(e.getMessage());
            String prefix = "Error executing function on offline buffered ping database: ";

            String message = detail.length() != 0 ? prefix.concat(detail) : new String(prefix);
            AdLog.warn(message);
        }

    }

    @Override
    public final void onFailure(Throwable error) {
        String detail = String.valueOf(error.getMessage());
        String prefix = "Failed to get offline buffered ping database: ";
        String message;
        if (detail.length() != 0) {
            message = prefix.concat(detail);
        } else {
            message = new String(prefix);
        }

        AdLog.warn(message);
    }
}
