/*
 * Chains two cursors behind one moveToNext so callers can walk both result sets as a single
 * sequence, using hasPrimaryCursor to tell which getter holds the current row.
 */
package com.velrizo.calendar;

import android.database.Cursor;

/**
 * Reads the Android cursor first, then the com.velrizo.db cursor. A null cursor counts as empty.
 */
public class InstancesCursor {

    /**
     * Starts true and becomes false once the Android cursor is null or exhausted; nothing sets it
     * back, so every later move reads only dbCursor.
     */
    private boolean hasPrimaryCursor=true;
    private Cursor cursor;
    private com.velrizo.db.Cursor dbCursor;


    public boolean hasPrimaryCursor(){
        return hasPrimaryCursor;
    }


    public boolean moveToNext() {

        boolean result=true;

        if(!hasPrimaryCursor) {

            result=(dbCursor!=null)&&dbCursor.moveToNext();

        }
        else if(cursor!=null&&cursor.moveToNext()) {

        }
        else {

            hasPrimaryCursor=false;

            result=(dbCursor!=null)&&dbCursor.moveToNext();

        }

        return result;

    }

    /**
     * Closes both cursors whichever one is active, skipping any that is null.
     */
    public void close() {

        if(cursor!=null)
            cursor.close();

        if(dbCursor!=null)
            dbCursor.close();

    }

    public Cursor getCursor() {

        return cursor;

    }

    public void setCursor(Cursor cursor) {

        this.cursor=cursor;

    }

    public com.velrizo.db.Cursor getDbCursor() {

        return dbCursor;

    }

    public void setDbCursor(com.velrizo.db.Cursor dbCursor) {

        this.dbCursor=dbCursor;

    }
}
