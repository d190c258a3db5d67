// Stand-in for the LitePal library (not served): the base of the stored models (bean.*). Each
// non-static, non-transient field of a simple type is a column; the field "id" is the row id.
package org.litepal.crud;

import org.litepal.tablemanager.Connector;

public class LitePalSupport {

    /** Inserts this model as a new row and writes the new row id into its id field. */
    public boolean save() {
        long id = Connector.getDatabase().insert(Connector.table(getClass()), null, Connector.values(this));
        if (id == -1) {
            return false;
        }
        Connector.setId(this, id);
        return true;
    }

    /** Writes every field of this model (except id) to the row with the given id. */
    public int update(long id) {
        return Connector.getDatabase().update(Connector.table(getClass()), Connector.values(this), "id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the row with this model's id. */
    public int delete() {
        return Connector.getDatabase().delete(Connector.table(getClass()), "id = ?", new String[]{String.valueOf(Connector.getId(this))});
    }
}
