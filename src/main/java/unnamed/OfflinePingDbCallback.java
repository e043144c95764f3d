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
        // A result that is not a SQLiteDatabase throws ClassCastException here, outside the try,
        // so it is not logged.
        SQLiteDatabase database = (SQLiteDatabase)result;

        try {
            this.pingBuffer.run(database);
        } catch (Exception e) {
            String m1 = String.valueOf(e.getMessage());
            String prefix = "Error executing function on offline buffered ping database: ";

            // A null message becomes the text null through String.valueOf; an empty one leaves
            // just the prefix.
            String m2 = m1.length() != 0 ? prefix.concat(m1) : new String(prefix);
            AdLog.warn(m2);
        }

    }

    @Override
    public final void onFailure(Throwable sqLiteDatabase) {
        String m1 = String.valueOf(sqLiteDatabase.getMessage());
        String m2 = "Failed to get offline buffered ping database: ";
        String message;
        if (m1.length() != 0) {
            message = m2.concat(m1);
        } else {
            message = new String(m2);
        }

        AdLog.warn(message);
    }
}
