/*
 * Maps a Cursor to one entity of type E, or to null.
 */
package p.haeg.mediation;

import android.database.Cursor;

import androidx.annotation.Nullable;

public abstract class CursorMapper<E> {

    @Nullable
    public abstract E fromCursor(Cursor cursor);

}
