/*
 * Builds the text of a SQL SELECT statement from a table, an optional schema and a column list,
 * and adds the held filter and sort criteria; it also reads and writes those settings in a binary
 * stream. getSqlSelectStatement writes SELECT and FROM, then asks getFilterCriteriaString for the
 * WHERE body and getSortCriteriaString for the ORDER BY body. Filter values are never put into the
 * text; each becomes a "?" placeholder, and getFilterValues returns the values in that same order
 * so the caller can bind them. When customSql is set, the stored query is returned instead and
 * both helpers return an empty string. deserialize reads the fields in the order serialize writes
 * them, and older schema versions use a different layout.
 */
package com.garderio.printengine.udf.databinding;

import android.text.TextUtils;

import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.databinding.enumerations.FieldSortOrder;
import com.garderio.printengine.udf.databinding.enumerations.FieldSqlQueryNotation;
import com.garderio.printengine.udf.databinding.enumerations.FilterCriteriaBoolean;
import com.garderio.printengine.udf.databinding.enumerations.FilterOperator;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.InvalidFileFormatException;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Describes how the rows of a datasource are filtered and sorted
 */
public class QueryDefinition implements IUdfSerializable, Cloneable {
    // Fields
    private boolean distinct, customSql;
    /**
     * Joined into the WHERE clause in list order; each entry's conjunction links it to the entry
     * after it.
     */
    private List<FilterCriteria> filterCriteria;
    /**
     * Joined with commas into the ORDER BY clause in list order.
     */
    private List<SortCriteria> sortCriterias;
    /**
     * Written and read by serialization only; getSqlSelectStatement uses its own column list
     * parameter, not this field.
     */
    private List<String> columnNames;
    /**
     * ORACLE writes identifiers bare and adds no closing semicolon; any other notation wraps
     * identifiers in square brackets.
     */
    private FieldSqlQueryNotation queryNotation;
    /**
     * Replaces the built statement, but only while customSql is true.
     */
    private String customQuery;

    // Constructors
    public QueryDefinition(final boolean distinct, final List<FilterCriteria> filterCriteria, final List<SortCriteria> sortCriterias, final boolean customSql, final String customQuery) {
        // The lists are stored as passed, not copied, so later changes by the caller show up here;
        // column names start empty and the notation starts as STANDARD.
        this.distinct = distinct;
        this.filterCriteria = filterCriteria;
        this.sortCriterias = sortCriterias;
        this.customSql = customSql;
        this.customQuery = customQuery;
        this.columnNames = new ArrayList<String>();
        this.queryNotation = FieldSqlQueryNotation.STANDARD;
    }

    /**
     * Starts with empty mutable lists, so deserialize can add to them directly.
     */
    public QueryDefinition() {
        filterCriteria = new ArrayList<FilterCriteria>();
        sortCriterias = new ArrayList<SortCriteria>();
        columnNames = new ArrayList<String>();
        queryNotation = FieldSqlQueryNotation.STANDARD;
    }

    /**
     * The filter values in the order of the parameters getSqlSelectStatement writes for them.
     */
    public List<String> getFilterValues() {
        final List<String> values = new ArrayList<String>();
        // Returns no values in the same cases where no placeholders are written: custom SQL, or no
        // filter list.
        if (isCustomSql() || getFilter() == null) {
            return values;
        }
        for (final FilterCriteria filter : getFilter()) {
            // An IN filter gives one value per item, matching the one "?" per item in the WHERE
            // text; for example "('a', 'b')" gives "a" and "b".
            if (filter.getFilterOperator() == FilterOperator.IN) {
                values.addAll(splitInList(filter.getFieldValue()));
            } else {
                values.add(filter.getFieldValue());
            }
        }
        return values;
    }

    /**
     * Items of an IN value such as "('a', 'b')" or "1,2": parentheses, blanks and quotes around
     * each item are dropped.
     */
    private static List<String> splitInList(final String value) {
        final List<String> items = new ArrayList<String>();
        String list = value.trim();
        // Only one pair of outer parentheses is removed, so "(1, 2)" becomes "1, 2".
        if (list.startsWith("(") && list.endsWith(")")) {
            list = list.substring(1, list.length() - 1);
        }
        // An empty value still gives one empty item, because split returns the whole input when it
        // finds no comma.
        for (String item : list.split(",")) {
            item = item.trim();
            // The length check keeps a lone "'" as it is; cutting it would call substring(1, 0)
            // and throw.
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Writes the field, operator and placeholder for each criterion. In standard notation, a first
     * filter on A with EQUAL and AND, then B with IN and two items, gives "[A] = ? AND [B] IN
     * (?,?) ".
     */
    private String getFilterCriteriaString() {

        if (isCustomSql() || getFilter() == null || getFilter().isEmpty()) {
            return "";
        }

        final StringBuilder where = new StringBuilder();

        if (filterCriteria != null) {
            if (filterCriteria.size() > 0) {
                for (final FilterCriteria filter : getFilter()) {
                    final String queryFieldNamePattern = queryNotation != FieldSqlQueryNotation.ORACLE ? "[{0}]" : "{0}";
                    where.append(MessageFormat.format(queryFieldNamePattern, filter.getFieldName()));

                    // Only these eight operators are supported; any other value throws
                    // UnsupportedOperationException.
                    switch (filter.getFilterOperator()) {
                        case EQUAL:
                            where.append(" = ");
                            break;
                        case NOT_EQUAL:
                            where.append(" <> ");
                            break;
                        case GREATER_THAN:
                            where.append(" > ");
                            break;
                        case GREATER_THAN_OR_EQUAL:
                            where.append(" >= ");
                            break;
                        case LESS_THAN:
                            where.append(" < ");
                            break;
                        case LESS_THAN_OR_EQUAL:
                            where.append(" <= ");
                            break;
                        case IN:
                            where.append(" IN ");
                            break;
                        case LIKE:
                            where.append(" LIKE ");
                            break;
                        default:
                            throw new UnsupportedOperationException();
                    }

                    // For an IN filter whose type is neither String nor Date, all single quotes
                    // are removed from the criterion's stored value itself, so the change stays on
                    // that criterion.
                    if (filter.getFilterOperator() == FilterOperator.IN) {
                        if (filter.getFieldType() != String.class && filter.getFieldType() != Date.class) {
                            filter.setFieldValue(filter.getFieldValue().replace("'", ""));
                        }
                    } else {
                        if (filter.getFieldType() != String.class) {
                            if (filter.getFieldType() == Date.class) {
                                getQueryNotation();
                            }
                        }
                    }

                    // The value is bound as a parameter (see getFilterValues); an IN list gets one
                    // parameter per item.
                    where.append(filter.getFilterOperator() == FilterOperator.IN
                            ? "(" + TextUtils.join(",", java.util.Collections.nCopies(splitInList(filter.getFieldValue()).size(), "?")) + ")"
                            : "?");

                    // The last criterion's conjunction is ignored, and NONE writes just a space.
                    // indexOf finds a criterion by equals, so if one appears twice in the list,
                    // its first position decides.
                    if (filterCriteria.indexOf(filter) != filterCriteria.size() - 1 && filter.getFilterConjunction() != FilterCriteriaBoolean.NONE) {
                        if (filter.getFilterConjunction() == FilterCriteriaBoolean.AND) {
                            where.append(" AND ");
                        } else if (filter.getFilterConjunction() == FilterCriteriaBoolean.OR) {
                            where.append(" OR ");
                        } else {
                            // Any conjunction other than NONE, AND or OR throws
                            // UnsupportedOperationException.
                            throw new UnsupportedOperationException();
                        }
                    } else {
                        where.append(" ");
                    }
                }
            }
        }

        return where.toString();
    }

    /**
     * Ascending "Name" followed by descending "Date" gives "[Name],[Date] DESC", or "Name,Date
     * DESC" in ORACLE notation.
     */
    private String getSortCriteriaString() {

        if (isCustomSql() || sortCriterias == null || sortCriterias.isEmpty()) {
            return "";
        }

        if (getSortCriterias() == null) {
            return "";
        }

        final List<String> orderBy = new ArrayList<String>(getSortCriterias().size());

        for (final SortCriteria orderField : sortCriterias) {
            // Any order other than ASCENDING is written as DESC.
            if (orderField.getSortOrder() == FieldSortOrder.ASCENDING) {
                if (getQueryNotation() != FieldSqlQueryNotation.ORACLE) {
                    orderBy.add(MessageFormat.format("[{0}]", orderField.getFieldName()));
                } else {
                    orderBy.add(orderField.getFieldName());
                }
            } else {
                if (getQueryNotation() != FieldSqlQueryNotation.ORACLE) {
                    orderBy.add(MessageFormat.format("[{0}] DESC", orderField.getFieldName()));
                } else {
                    orderBy.add(orderField.getFieldName() + " DESC");
                }
            }
        }

        return TextUtils.join(",", orderBy);
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(final boolean distinct) {
        this.distinct = distinct;
    }

    public List<FilterCriteria> getFilter() {
        return filterCriteria;
    }

    public void setFilter(final List<FilterCriteria> filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    public List<SortCriteria> getSortCriterias() {
        return sortCriterias;
    }

    public void setSortCriterias(final List<SortCriteria> sortCriterias) {
        this.sortCriterias = sortCriterias;
    }

    public FieldSqlQueryNotation getQueryNotation() {
        return queryNotation;
    }

    public void setQueryNotation(final FieldSqlQueryNotation queryNotation) {
        this.queryNotation = queryNotation;
    }

    public boolean isCustomSql() {
        return customSql;
    }

    public void setCustomSql(final boolean customSql) {
        this.customSql = customSql;
    }

    public String getCustomQuery() {
        return customQuery;
    }

    /**
     * setCustomSql(true) must be called first; otherwise this throws IllegalStateException and the
     * stored query stays as it was.
     */
    public void setCustomQuery(final String customQuery) {
        if (isCustomSql()) {
            this.customQuery = customQuery;
        } else {
            throw new IllegalStateException("customSql flag hasn't been set to true before invoke this method");
        }
    }

    /**
     * Returns the live list that deserialize fills and serialize writes.
     */
    public List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * With columns id and name, schema sales, table items and one EQUAL filter on id, standard
     * notation gives "SELECT [id],[name] FROM [sales].[items] WHERE [id] = ? ;".
     */
    public String getSqlSelectStatement(final String tableName, final String schemaName, final List<String> columnNames) {
        if (isCustomSql()) {
            // The stored query is returned as it is, with no placeholders, WHERE or ORDER BY
            // added.
            return getCustomQuery();
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append(isDistinct() ? "DISTINCT " : "");
            if (columnNames != null && columnNames.size() != 0) {
                for (final String columnName : columnNames) {
                    if (getQueryNotation() != FieldSqlQueryNotation.ORACLE) {
                        sb.append(MessageFormat.format("[{0}],", columnName));
                    } else {
                        sb.append(MessageFormat.format("{0},", columnName));
                    }
                }
                // Removes the comma left after the last column.
                sb.deleteCharAt(sb.length() - 1);
            } else {
                // A null or empty column list selects all columns.
                sb.append("*");
            }

            // TextUtils.isEmpty treats a null schema the same as "", so no schema prefix is
            // written.
            if (TextUtils.isEmpty(schemaName)) {
                if (getQueryNotation() != FieldSqlQueryNotation.ORACLE) {
                    sb.append(MessageFormat.format(" FROM [{0}]", tableName));
                } else {
                    sb.append(MessageFormat.format(" FROM {0}", tableName));
                }
            } else {
                if (getQueryNotation() != FieldSqlQueryNotation.ORACLE) {
                    sb.append(MessageFormat.format(" FROM [{0}].[{1}]", schemaName, tableName));
                } else {
                    sb.append(MessageFormat.format(" FROM {0}.{1}", schemaName, tableName));
                }
            }

            // The keyword is added only when there are entries, the same test the helper uses, so
            // " WHERE " is never left without a body.
            if (getFilter() != null && getFilter().size() > 0) {
                sb.append(" WHERE ").append(getFilterCriteriaString());
            }

            if (getSortCriterias() != null && getSortCriterias().size() > 0) {
                sb.append(" ORDER BY ").append(getSortCriteriaString());
            }

            if (getQueryNotation() != FieldSqlQueryNotation.ORACLE) {
                sb.append(";");
            }

            return sb.toString();
        }
    }

    /**
     * super.clone copies every field. The three lists are then replaced by new lists that hold the
     * same objects, so adding or removing entries on the copy leaves this list alone, but a change
     * to a shared criterion shows in both.
     */
    @Override
    public QueryDefinition clone() {
        QueryDefinition newObject;

        try {
            newObject = (QueryDefinition) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError();
        }

        newObject.setDistinct(this.distinct);
        newObject.setQueryNotation(this.queryNotation);

        if (filterCriteria != null) {
            newObject.setFilter(new ArrayList<FilterCriteria>(filterCriteria));
        }

        if (sortCriterias != null) {
            newObject.setSortCriterias(new ArrayList<SortCriteria>(sortCriterias));
        }

        if (columnNames != null) {
            newObject.columnNames = new ArrayList<String>(columnNames);
        }

        newObject.setCustomSql(customSql);
        newObject.customQuery = customQuery;

        return newObject;
    }

    @Override
    public void deserialize(final UdfBinaryReader reader, final UdfSerializationContext context) throws IOException {
        // Order: distinct flag, notation ordinal, filters, sorts, then the custom SQL and column
        // names, depending on the schema version.
        this.distinct = reader.readUdfBoolean();

        // The notation is stored as an ordinal. A byte outside the enum's range throws
        // ArrayIndexOutOfBoundsException, and reordering the enum would change what stored files
        // mean.
        this.queryNotation = FieldSqlQueryNotation.values()[reader.readUdfByte()];

        // Up to V_36 each filter is read inline: name, the Java class name of its field type,
        // operator ordinal, value, conjunction ordinal. Entries are added to the lists already
        // held.
        if (context.getUdfSchemaVersion() <= UdfSchemaVersion.V_36) {
            int countFilters = reader.readUdfInt();
            for (int i = 0; i < countFilters; i++) {
                FilterCriteria filter = new FilterCriteria();
                filterCriteria.add(filter);
                filter.setFieldName(reader.readUdfString());
                try {
                    filter.setFieldType(Class.forName(reader.readUdfString()));
                } catch (ClassNotFoundException e) {
                    // A class name that cannot be loaded is reported as a bad file format.
                    throw new InvalidFileFormatException(e);
                }
                filter.setFilterOperator(FilterOperator.values()[reader.readUdfByte()]);
                filter.setFieldValue(reader.readUdfString());
                filter.setFilterConjunction(FilterCriteriaBoolean.values()[reader.readUdfByte()]);
            }
            int countSorts = reader.readUdfInt();
            for (int i = 0; i < countSorts; i++) {
                SortCriteria sort = new SortCriteria();
                sortCriterias.add(sort);
                sort.setFieldName(reader.readUdfString());
                sort.setSortOrder(FieldSortOrder.values()[reader.readUdfByte()]);
            }
        } else {
            // Newer versions let each criterion read itself, and they clear the lists first so
            // entries read earlier do not remain.
            filterCriteria.clear();
            int countFilters = reader.readUdfInt();
            for (int i = 0; i < countFilters; i++) {
                FilterCriteria filter = new FilterCriteria();
                filter.deserialize(reader, context);
                filterCriteria.add(filter);
            }
            sortCriterias.clear();
            int countSorts = reader.readUdfInt();
            for (int i = 0; i < countSorts; i++) {
                SortCriteria sort = new SortCriteria();
                sort.deserialize(reader, context);
                sortCriterias.add(sort);
            }
        }

        // The custom SQL flag exists only after V_14, and the query string follows only when the
        // flag is true. For older files the current values are kept.
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_14) {
            this.customSql = reader.readUdfBoolean();
            if (this.customSql) {
                customQuery = reader.readUdfString();
            }
        }

        // Column names are present only after V_36.
        if (context.getUdfSchemaVersion() > UdfSchemaVersion.V_36) {
            columnNames.clear();
            int countColumns = reader.readUdfInt();
            for (int i = 0; i < countColumns; i++) {
                String columnName = reader.readUdfString();
                columnNames.add(columnName);
            }
        }
    }

    /**
     * Always writes the newest layout, whatever version the context holds. It matches what
     * deserialize reads after V_36: the criteria write themselves, and customSql and columnNames
     * are always written.
     */
    @Override
    public void serialize(final UdfBinaryWriter writer, final UdfSerializationContext context) throws IOException {
        writer.writeUdfBoolean(distinct);
        // The ordinal is written as one byte, which is what deserialize reads back.
        writer.writeUdfByte((byte) queryNotation.ordinal());

        writer.writeUdfInt(filterCriteria.size());
        for (int i = 0; i < filterCriteria.size(); i++) {
            filterCriteria.get(i).serialize(writer, context);
        }

        writer.writeUdfInt(sortCriterias.size());
        for (int i = 0; i < sortCriterias.size(); i++) {
            sortCriterias.get(i).serialize(writer, context);
        }

        writer.writeUdfBoolean(customSql);
        // The query string is written only when the flag is set, as the reader expects.
        if (customSql) {
            writer.writeUdfString(customQuery);
        }

        writer.writeUdfInt(columnNames.size());
        for (int i = 0; i < columnNames.size(); i++) {
            writer.writeUdfString(columnNames.get(i));
        }
    }
}
