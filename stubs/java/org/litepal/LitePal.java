// Stand-in for the LitePal library (not served): the static calls the app makes. Conditions are
// "col=?" clauses followed by their arguments, which are always bound as parameters.
package org.litepal;

import android.content.Context;
import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        Connector.init(context);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return find(modelClass, null, null, null);
    }

    /** conditions[0] is the where clause, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        return Connector.getDatabase().delete(Connector.table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** With no conditions every row of the model's table is deleted. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        FluentQuery query = new FluentQuery(conditions);
        return Connector.getDatabase().delete(Connector.table(modelClass), query.clause, query.args);
    }

    static <T> List<T> find(Class<T> modelClass, String clause, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = Connector.getDatabase().query(Connector.table(modelClass), null, clause, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                list.add(Connector.read(cursor, modelClass));
            }
        }
        return list;
    }
}
