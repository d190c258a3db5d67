// Stand-in for the LitePal library (not served): the query built by LitePal.where(...).
package org.litepal;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {

    final String clause;
    final String[] args;
    private String orderBy;

    FluentQuery(String[] conditions) {
        clause = conditions.length == 0 ? null : conditions[0];
        args = conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** An ORDER BY term such as "saveTime desc". */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return LitePal.find(modelClass, clause, args, orderBy);
    }
}
