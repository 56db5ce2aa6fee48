/*
 * Describes one table column for schema building: name, type, default value, expression and an
 * optional single constraint keyword. Alternatively, it wraps a ConstraintBuilder that holds a
 * table-level constraint over several columns. Its fields are package-private and have no getters.
 */
package com.weibo.mobileads;

import java.util.ArrayList;

public final class ColumnDef {
    public static final class ConstraintBuilder {
        public static enum ConstraintType {
        	UNIQUE("UNIQUE"),
            NOT("NOT"),
            /**
             * Each constant is a single keyword; there is no combined NOT NULL entry.
             */
            NULL("NULL"),
            CHECK("CHECK"),
            /**
             * toString returns the label, so this prints as "FOREIGN KEY" with a space rather than
             * the constant name.
             */
            FOREIGN_KEY("FOREIGN KEY"),
            PRIMARY_KEY("PRIMARY KEY");

            private String label;

            ConstraintType(String label) {
                this.label = label;
            }

            @Override
            public final String toString() {
                return label;
            }
        }

        ArrayList<String> columns;
        ConstraintType constraintType;

        public ConstraintBuilder(ConstraintType constraintType) {
            super();
            columns = new ArrayList<String>();
            this.constraintType = constraintType;
        }

        /**
         * Returns this for chaining: new
         * ConstraintBuilder(PRIMARY_KEY).addColumn("a").addColumn("b") holds [a, b] in insertion
         * order, and duplicates are kept.
         */
        public final ConstraintBuilder addColumn(String columnName) {
            columns.add(columnName);
            return this;
        }
    }

    /**
     * No label field, so the text form of each type is its constant name, such as VARCHAR.
     */
    public static enum ColumnType {
    	NULL,
        INTEGER,
        REAL,
        TEXT,
        BLOB,
        VARCHAR,
        LONG,
        DATE
    }

    ConstraintBuilder builder;
    String name;
    ColumnType type;
    String defaultValue;
    String expression;
    ConstraintBuilder.ConstraintType constraint;

    /**
     * This form leaves name, type and the other column fields null; the other constructors leave
     * builder null.
     */
    public ColumnDef(ConstraintBuilder builder) {
        this.builder = builder;
    }

    public ColumnDef(String name, ColumnType type, String defaultValue,
            String expression) {
        // Delegates with a null constraint, so the column carries no constraint keyword.
        this(name, type, defaultValue, expression, null);
    }

    public ColumnDef(String name, ColumnType type, String defaultValue,
            String expression, ConstraintBuilder.ConstraintType constraint) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.expression = expression;
        this.constraint = constraint;
    }
}
