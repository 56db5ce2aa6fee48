/*
 * Collects column definitions and turns them into a single CREATE TABLE IF NOT EXISTS statement,
 * which it runs on the given database. addColumn returns the builder so calls can be chained, and
 * createTable writes the entries in the order they were added.
 */
package com.weibo.mobileads;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class TableBuilder {
    String tableName;

    ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();

    public TableBuilder(String tableName){
        this.tableName = tableName;
    }

    public final TableBuilder addColumn(String columnName, ColumnDef.ColumnType type,
                                        String defaultValue, String expression){
        columns.add(new ColumnDef(columnName, type, defaultValue, expression));
        return this;
    }

    public final void createTable(SQLiteDatabase db){
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        sb.append("(");
        int size = columns.size();
        int i = 0;
        for (ColumnDef col : columns){
            ColumnDef.ConstraintBuilder builder = col.builder;
            // A column with a constraint builder becomes a table constraint: type T over columns a
            // and b gives T(a,b) ON CONFLICT IGNORE. That column's own name and type are not
            // written.
            if (builder != null){
                ArrayList<String> colNames = builder.columns;
                StringBuilder sbu = new StringBuilder();
                for (int n=0; n < colNames.size(); n++){
                    sbu.append(colNames.get(n));
                    if (n < colNames.size() - 1){
                        sbu.append(",");
                    }
                }
                sb.append(builder.constraintType + "(" + sbu + ") ON CONFLICT IGNORE");
            }else {
                sb.append(col.name).append(String.format(" %s", col.type.name()));
                String defaultValue = col.defaultValue;
                if (defaultValue != null){
                    // defaultValue goes in parentheses right after the type name; the SQL default
                    // comes from expression instead.
                    sb.append("(" + defaultValue + ")");
                }
                String expression = col.expression;
                if (expression != null){
                    sb.append(" DEFAULT " + expression);
                }
                ColumnDef.ConstraintBuilder.ConstraintType constraint = col.constraint;
                if (constraint != null){
                    sb.append(" " + constraint.toString());
                }
            }

            // Commas go only between entries. For example, columns a of type X and b of type Y
            // with expression 0 give CREATE TABLE IF NOT EXISTS t(a X,b Y DEFAULT 0);.
            if (i < size -1){
                sb.append(",");
            }
            i++;
        }
        sb.append(");");
        String sql = sb.toString();
        db.execSQL(sql);
    }
}
