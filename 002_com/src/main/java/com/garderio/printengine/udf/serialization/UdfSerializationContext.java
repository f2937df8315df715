package com.garderio.printengine.udf.serialization;

import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.serialization.filestores.AppDataStore;
import com.garderio.printengine.udf.serialization.filestores.DataStore;
import com.garderio.printengine.udf.serialization.filestores.DesignStore;
import com.garderio.printengine.udf.serialization.filestores.LabelStore;
import com.garderio.printengine.udf.serialization.filestores.ObjectStore;
import com.garderio.printengine.udf.serialization.filestores.PagePropertiesStore;
import com.garderio.printengine.udf.serialization.filestores.RegionStore;
import com.garderio.printengine.udf.serialization.filestores.SubWizardStore;
import com.garderio.printengine.udf.serialization.filestores.WiremarkStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A wrapper class that encapsulates a recurring set of parameters required for
 * serialization and deserialization functions: the UDF file index and the
 * collection of entities that have already been deserialized.
 */
public class UdfSerializationContext {

  /** Contains map of entities by GUID */
  private final Map<UUID, EntityBase> entityList = new HashMap<>();

   /** Contains a map of callback actions to invoke when a specific GUID is loaded */
   private final Map<UUID, List<Runnable>> deserializationCallbacks = new HashMap<>();

  private int udfSchemaVersion;
  private final FileIndex fileIndex;

   // UDF streaming support
   private final DesignStore designStore;
   private final RegionStore regionStore;
   private final LabelStore labelStore;
   private final WiremarkStore wiremarkStore;
   private final PagePropertiesStore pagePropertiesStore;
   private final SubWizardStore labelInfoFor110BlockStore;
   private final ObjectStore objectStore;
   private final DataStore dataStore;
   private final AppDataStore appDataStore;

  /** Initialize the serialization context with a new file index and empty stores */
  public UdfSerializationContext() {
      fileIndex = new FileIndex();

      designStore = new DesignStore();
      regionStore = new RegionStore();
      labelStore = new LabelStore();
      wiremarkStore = new WiremarkStore();
      pagePropertiesStore = new PagePropertiesStore();
      labelInfoFor110BlockStore = new SubWizardStore();
      objectStore = new ObjectStore();
      dataStore = new DataStore();
      appDataStore = new AppDataStore();

  }

   public void setUdfSchemaVersion(int udfSchemaVersion) { this.udfSchemaVersion = udfSchemaVersion; }
   public int getUdfSchemaVersion() { return udfSchemaVersion; }
   public FileIndex getFileIndex() { return fileIndex; }
   public DesignStore getDesignStore() { return designStore; }
   public RegionStore getRegionStore() { return regionStore; }
   public LabelStore getLabelStore() { return labelStore; }
   public WiremarkStore getWiremarkStore() { return wiremarkStore; }
   public PagePropertiesStore getPagePropertiesStore() { return pagePropertiesStore; }
   public SubWizardStore getLabelInfoFor110BlockStore() { return labelInfoFor110BlockStore; }
   public ObjectStore getObjectStore() { return objectStore; }
   public DataStore getDataStore() { return dataStore; }
   public AppDataStore getAppDataStore() { return appDataStore; }

   public boolean areAllCallbacksHandled() { return deserializationCallbacks.isEmpty(); }
  /**
   * Adds an entity to the deserialization context. Any entities that expect a callback when this
   * entity is deserialized will have their callbacks executed.
   *
   * @param entity Specifies the entity to add.
   */
  public void addEntity(EntityBase entity) {
    entityList.put(entity.getId(), entity);

      // Handle any callbacks registered for this entity
      if (deserializationCallbacks.containsKey(entity.getId())) {
          for (Runnable callback : deserializationCallbacks.get(entity.getId())) {
              callback.run();
          }

          deserializationCallbacks.remove(entity.getId());
      }
  }

  /**
   * Fetches an entity from the deserialization context.
   *
   * @param entityId GUID of entity to retrieve
   * @return Specifies the entity to retrieve.
   */
  public EntityBase getEntity(UUID entityId) {
    if (!entityList.containsKey(entityId)) {
      return null;
    } else {
      return entityList.get(entityId);
    }
  }

    /**
     * Registers a callback to handle an entity with a given GUID
     *
     * @param entityId GUID of entity
     * @param callback Action to run on entity load
     */
    public void registerCallback(UUID entityId, Runnable callback) {
        if (deserializationCallbacks.containsKey(entityId)) {
            deserializationCallbacks.get(entityId).add(callback);
        } else {
            List<Runnable> callbacksList = new ArrayList<>();
            callbacksList.add(callback);
            deserializationCallbacks.put(entityId, callbacksList);
        }
    }


    public void writeChildEntity(EntityBase child) throws IOException {
        objectStore.writeChildEntity(child);
    }

}
