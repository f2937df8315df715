/*
 * Holds the settings that database-style data adapters share: file path, connection string,
 * delimiters, header flag and a query. It writes and reads them through the UDF binary writer and
 * reader. Subclasses pass their type id and database type to the constructor. Unless a subclass
 * overrides them, the data access methods give fixed answers: true for table name checks, null for
 * table lists and tables, and an empty OLE DB string. serialize and deserialize use the same field
 * order, with the query's own data last.
 */
package com.garderio.printengine.udf.databinding.database;

import com.garderio.printengine.udf.databinding.DataSourceTableMetadata;
import com.garderio.printengine.udf.databinding.IUdfDataAdapter;
import com.garderio.printengine.udf.databinding.QueryDefinition;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.databinding.UdfDataTable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class DatabaseAdapterBase implements IDatabaseAdapter, IUdfDataAdapter {
    protected UUID typeId;
    protected DatabaseType supportedDatabase;
    protected String delimiters;
    protected String connectionString;
    protected String databaseFile;
    protected QueryDefinition query;
    protected boolean isFirstRowHeader;

    /**
     * Starts with a comma delimiter and an empty QueryDefinition. connectionString and
     * databaseFile stay null, and isFirstRowHeader stays false, until they are set or
     * deserialized.
     */
    public DatabaseAdapterBase(UUID typeId, DatabaseType databaseType) {
        this.typeId = typeId;
        this.supportedDatabase = databaseType;
        delimiters = ",";
        query = new QueryDefinition();
    }
    
    @Override
    public UUID getTypeId() {
        return this.typeId;
    }

    @Override
    public DatabaseType getSupportedDatabase() {
        return supportedDatabase;
    }

    @Override
    public String getConnectionString() {
        return connectionString;
    }

    @Override
    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    @Override
    public String getDatabaseFile() {
        return databaseFile;
    }

    @Override
    public void setDatabaseFile(String databaseFile) {
        this.databaseFile = databaseFile;
    }

    @Override
    public QueryDefinition getQuery() {
        return query;
    }

    @Override
    public void setQuery(QueryDefinition query) {
        this.query = query;
    }

    @Override
    public String getDelimiters() {
        return delimiters;
    }

    @Override
    public void setDelimiters(String delimiters) {
        this.delimiters = delimiters;
    }

    @Override
    public boolean isFirstRowHeader() {
        return isFirstRowHeader;
    }

    @Override
    public void setFirstRowHeader(boolean firstRowHeader) {
        isFirstRowHeader = firstRowHeader;
    }

    @Override
    public boolean isTableNameValid(String tableName) {
        return true;
    }

    @Override
    public List<DataSourceTableMetadata> getTablesInformation(UdfDataScheme scheme) {
        return null;
    }

    @Override
    public String getOleDbConnectionString() {
        return "";
    }

    @Override
    public UdfDataTable getDataTable(DataSourceTableMetadata tableMetadata, UdfDataScheme udfDataScheme) {
        return null;
    }

    /**
     * Object.clone copies fields by reference, so the clone and the original hold the same
     * QueryDefinition instance. If cloning is refused, the message is printed and null is
     * returned, so callers must handle a null result.
     */
    @Override
    public DatabaseAdapterBase clone() {
        try {
            DatabaseAdapterBase clonedObject = (DatabaseAdapterBase)super.clone();
            return clonedObject;
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
            return null;
        }
    }
    
    /**
     * Reads in exactly the order serialize writes: file, connection string, delimiters, header
     * flag, then the query. The query is filled in place, so it must be non-null; after
     * setQuery(null) this throws.
     */
    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        databaseFile = reader.readUdfString();
        connectionString = reader.readUdfString();
        delimiters = reader.readUdfString();
        isFirstRowHeader = reader.readUdfBoolean();
        query.deserialize(reader, context);
    }

    /**
     * Any change to this order or these types must be mirrored in deserialize, or stored data will
     * be read into the wrong fields.
     */
    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        writer.writeUdfString(databaseFile);
        writer.writeUdfString(connectionString);
        writer.writeUdfString(delimiters);
        writer.writeUdfBoolean(isFirstRowHeader);
        query.serialize(writer, context);
    }
}
