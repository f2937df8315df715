/*
 * Settings and calls shared by adapters that import rows: which source type an adapter serves,
 * where the source lives, how a delimited file is split, and the query that filters and sorts the
 * rows. In the four adapters of this package, getDataTable uses none of the location settings and
 * runs the query over the scheme's carried rows.
 */
package com.garderio.printengine.udf.databinding.database;

import com.garderio.printengine.udf.databinding.DataSourceTableMetadata;
import com.garderio.printengine.udf.databinding.QueryDefinition;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;

import java.util.List;

/**
 * The settings of a data adapter that imports rows from a database or a data file.
 */
public interface IDatabaseAdapter {
    DatabaseType getSupportedDatabase();

    String getConnectionString();

    void setConnectionString(String connectionString);

    String getDatabaseFile();

    void setDatabaseFile(String databaseFile);

    QueryDefinition getQuery();

    void setQuery(QueryDefinition query);

    String getDelimiters();

    void setDelimiters(String delimiters);

    boolean isFirstRowHeader();

    void setFirstRowHeader(boolean firstRowHeader);

    boolean isTableNameValid(String tableName);

    List<DataSourceTableMetadata> getTablesInformation(UdfDataScheme scheme);

    String getOleDbConnectionString();

    /**
     * Builds the rows for a scheme; the adapters in this package pass tableMetadata only for its
     * name and may return the carried table unchanged or null.
     */
    UdfDataTable getDataTable(DataSourceTableMetadata tableMetadata, UdfDataScheme udfDataScheme);
}
