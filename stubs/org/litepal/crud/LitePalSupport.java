// Stand-in for LitePal's entity base class (LitePal is not served here): an entity saves, updates
// and deletes its own row; the row id is the entity's `id` field (written back after an insert).
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

public abstract class LitePalSupport {
    private transient long baseObjId;

    /** Inserts the row when it has no id yet (and writes the new id back), else updates it by id. */
    public boolean save() {
        SQLiteDatabase db = LitePal.db(getClass());
        ContentValues values = LitePal.toValues(this);
        long id = getBaseObjId();
        if (id > 0 && db.update(LitePal.table(getClass()), values, "id=?", new String[]{String.valueOf(id)}) > 0) {
            return true;
        }
        if (id > 0) values.put("id", id);
        id = db.insert(LitePal.table(getClass()), null, values);
        if (id == -1) return false;
        setBaseObjId(id);
        return true;
    }

    /** Deletes this entity's row; returns the number of rows deleted. */
    public int delete() {
        long id = getBaseObjId();
        return id > 0 ? LitePal.delete(getClass(), id) : 0;
    }

    public boolean isSaved() {
        return getBaseObjId() > 0;
    }

    public long getBaseObjId() {
        Number id = (Number) LitePal.idValue(this);
        return id == null ? baseObjId : id.longValue();
    }

    public void setBaseObjId(long id) {
        baseObjId = id;
        LitePal.setIdValue(this, id);
    }
}
