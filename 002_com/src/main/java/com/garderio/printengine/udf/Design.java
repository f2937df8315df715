package com.garderio.printengine.udf;

import com.garderio.printengine.Types.AndroidImageCache;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.udf.databinding.UdfDataScheme;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.GroupEntity;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Root of a UDF document holding label regions, template regions, data schemes, application data
 * and a thumbnail.
 */
public class Design implements IUdfSerializable, Cloneable
{
	public static final short UpdateHeaderUDFVersion = 54;
	/**
	 * Schema version written by serialize and reported by getCurrentUdfSchemaVersion.
	 */
	public static final int SupportedUdfSchemaVersion = 61;
	/// <summary>
	/// Contains <see cref="UdfDataScheme"/>s mapped by their Ids. 
	/// </summary>
	
	private final Map<UUID, UdfDataScheme> dataSchemes;
	
	private Map<UUID, ApplicationData> appData;

	private final Object m_lockObj = new Object();
	
	private final Map<UUID, UdfDataScheme> skippedSchemes;
	/// <summary>
	/// Gets current supported UDF schema version.
	/// </summary>
	public int getCurrentUdfSchemaVersion()
	{
		return CurrentUdfSchemaVersion;
	}
	private final int CurrentUdfSchemaVersion;
	/// <summary>
	/// Gets or sets label regions array.
	/// </summary>
	
	private RegionCollection regions;
	public RegionCollection getRegions()
	{
		return regions;
	}
	public void setRegions(RegionCollection value)
	{
		regions = value;
	}
	/// <summary>
	/// Gets or sets template regions array.
	/// </summary>
	
	private RegionCollection templateRegions;
	public RegionCollection getTemplateRegions()
	{
		return templateRegions;
	}
	public void setTemplateRegions(RegionCollection value)
	{
		templateRegions = value;
	}
	/// <summary>
	/// Gets shared design thumbnail view
	/// </summary>
	private ByteBuffer thumbnailView;
	public void setThumbnailView(ByteBuffer value)
	{
		thumbnailView = value;
	}
	public ByteBuffer getThumbnailView()
	{
		return thumbnailView;
	}
	
	public Map<UUID, ApplicationData> getAppData()
	{
		return appData;
	}
	/**
	 * Both region collections get this design as owner, so their regions can reach it.
	 */
	public Design()
	{
		dataSchemes = new HashMap<>();
		skippedSchemes = new HashMap<>();
		CurrentUdfSchemaVersion = SupportedUdfSchemaVersion;
		regions = new RegionCollection();
		regions.setOwnerDesign(this);
		templateRegions = new RegionCollection();
		templateRegions.setOwnerDesign(this);
		appData = new HashMap<UUID, ApplicationData>();
	}

	/// <summary>
	/// Call method <see cref="Region.postLoad"/> for all regions object.
	/// </summary>
	public void postLoad()
	{
		for (Region region : getRegions())
		{
			region.postLoad();
		}
		for (Region region : getTemplateRegions())
		{
			region.postLoad();
		}
	}

	/// <summary>
	/// Get design's first side
	/// </summary>
	/// <returns>Design's first side</returns>
	public Region FirstSide()
	{
		// Takes the first label region, never a template region.
		return getRegions().get(0);
	}

	/**
	 * Largest label quantity across template regions. Returns 0 when there are none.
	 */
	public int getMaxTemplateLayoutLabels()
	{
		int max = 0;
		for (Region region : getTemplateRegions())
		{
			int labels = region.getLabelContents().getLabelQty();
			if (labels > max)
			{
				max = labels;
			}
		}
		return max;
	}

	/// <summary>
	/// Finds and returns region within principal and template regions.
	/// </summary>
	/// <param name="regionId">ID of region which you want to get.</param>
	/// <returns>Found region or null if no one region matches passed ID.</returns>
	public Region findRegion(UUID regionId)
	{
		// Label regions are searched before template regions, so on an id clash the label region
		// is returned.
		for (Region region : getRegions())
		{
			if (region.getId().equals(regionId))
			{
				return region;
			}
		}
		for (Region region : getTemplateRegions())
		{
			if (region.getId().equals(regionId))
			{
				return region;
			}
		}
		return null;
	}
	/// <summary>
	/// Determines whether the current design has a data scheme with specified ID attached or not.
	/// </summary>
	/// <param name="id">The data scheme ID to check.</param>
	/// <returns><c>True</c> if data scheme associated with this design, otherwise <c>false</c>.</returns>
	public boolean hasDataScheme(UUID id)
	{
		return dataSchemes.containsKey(id);
	}
	/// <summary>
	/// Adds data scheme to this design.
	/// </summary>
	/// <param name="scheme">Scheme to add.</param>
	/// <remarks>
	/// Has no effect if scheme with same ID is already associated with this design.
	/// </remarks>
	public void addDataScheme(UdfDataScheme scheme)
	{
		if (!hasDataScheme(scheme.getSchemeId()))
		{
			dataSchemes.put(scheme.getSchemeId(), scheme);
		}
	}
	/// <summary>
	/// Removes a <see cref="UdfDataScheme"/> with the specified ID from this design.
	/// </summary>
	/// <param name="schemeId">Data ID to remove.</param>
	/// <remarks>
	/// <b>Be careful!</b> This method does not check whether any <see cref="Region"/> uses this scheme.
	/// </remarks>
	public void removeDataScheme(UUID schemeId)
	{
		UdfDataScheme scheme = dataSchemes.get(schemeId);
		if (scheme != null)
		{
			dataSchemes.remove(scheme.getSchemeId());
		}
	}
	/// <summary>
	/// Removes scheme from design if it's not used in design entities
	/// </summary>
	/// <param name="schemeId">scheme id to remove</param>
	public void removeSchemeIfNotUsed(UUID schemeId)
	{
		// Only label regions are checked. A binding found only in template regions does not keep
		// the scheme.
		for (Region region : getRegions())
		{
			if (region.getDataAllBoundEntities(schemeId).size() > 0)
			{
				return;
			}
		}
		removeDataScheme(schemeId);
	}
	/// <summary>
	/// Gets <see cref="UdfDataScheme"/> with the specified ID associated with this design.
	/// </summary>
	/// <param name="id">ID of the required scheme.</param>
	/// <returns>A <see cref="UdfDataScheme"/> with the specified ID if exists, otherwise <c>null</c></returns>
	public UdfDataScheme getDataScheme(UUID id)
	{
		return dataSchemes.get(id);
	}

	/// <summary>
	/// Sets specified data scheme value to entity.
	/// </summary>
	/// <param name="dataSchemeId">The data scheme ID to set value.</param>
	/// <param name="recordIndex">Index of the record to hold this value.</param>
	/// <param name="fieldIndex">Index of the field within the record.</param>
	/// <param name="value">The value to write.</param>
	/// <remarks>
	/// Has no effect if data scheme with specified ID does not exists.
	/// </remarks>
	public void setRecordValue(UUID dataSchemeId, int recordIndex, int fieldIndex, RichTextDocument value)
	{
		UdfDataScheme dataScheme = getDataScheme(dataSchemeId);
		if (dataScheme == null)
		{
			return;
		}
		dataScheme.setRecordValue(recordIndex, fieldIndex, value);
	}

	/**
	 * Deserializes Design from binary
	 * @param reader
	 * @param ctx
	 * @throws IOException
	 */
	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext ctx) throws IOException
	{
		// The version goes into ctx first because later steps and nested deserialize calls branch
		// on it.
		ctx.setUdfSchemaVersion(reader.readUdfInt());
		// The thumbnail is present only for versions after V_12.
		if (ctx.getUdfSchemaVersion() > UdfSchemaVersion.V_12 )
		{
			ByteBuffer thumbnailView = reader.readUdfByteBuffer();
			setThumbnailView(thumbnailView);
		}

		// Schemes are cleared before the version check, so versions below V_37 load with no
		// schemes.
		dataSchemes.clear();
		if (ctx.getUdfSchemaVersion() < UdfSchemaVersion.V_37)
		{
			return;
		}

		int cnt = reader.readUdfInt();

		for (int i = 0; i < cnt; ++i)
		{
			new DataInputStream(reader.getBaseStream());

			UUID schemeId = reader.readUdfGuid();
			UdfDataScheme scheme = new UdfDataScheme(schemeId);

			// From version 57 each scheme carries a length prefix, which is read and discarded.
			if (ctx.getUdfSchemaVersion() >= 57)
			{
				// Scheme length, not used
				reader.readUdfLong();
			}

			try
			{
				scheme.deserialize(reader, ctx);
				dataSchemes.put(scheme.getSchemeId(), scheme);
			}
			catch (Exception exc)
			{
				throw new IOException("Failed to deserialize data scheme " + schemeId, exc);
			}
		}

		// Embedded images exist only from version 50. Each is a key followed by a byte block
		// handed to AddImage.
		if (ctx.getUdfSchemaVersion() < 50)
		{
			return;
		}

		// Embedded images section
		cnt = reader.readUdfInt();
		for (int i = 0; i < cnt; i++)
		{
			String key = reader.readUdfString();
			try
			{
				ByteArrayOutputStream value = reader.readUdfMemoryStream();
				AddImage(key, value);
			}
			catch (IOException e)
			{
				System.out.println(e.getMessage());
				throw e;
			}
		}
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext ctx) throws IOException
	{
		// Always writes SupportedUdfSchemaVersion, whatever version was read.
		writer.writeUdfInt(SupportedUdfSchemaVersion);

		// A design without a thumbnail writes an empty block.
		writer.writeUdfByteBuffer(thumbnailView != null ? thumbnailView : ByteBuffer.allocate(0));
		int totalCount = dataSchemes.size() + skippedSchemes.size();
		writer.writeUdfInt(totalCount);
		for (UdfDataScheme dataScheme : dataSchemes.values())
		{
			// Each scheme is written as deserialize reads it: its id, then its length, then the
			// scheme itself.
			ByteArrayOutputStream schemeStream = new ByteArrayOutputStream();
			dataScheme.serialize(new UdfBinaryWriter(schemeStream), ctx);
			writer.writeUdfGuid(dataScheme.getSchemeId());
			writer.writeUdfLong(schemeStream.size());
			writer.write(schemeStream.toByteArray());
		}

		for (UdfDataScheme dataScheme : skippedSchemes.values())
		{
		}

		// Embedded images section: the images of this design's image entities, each under its key.
		Map<String, BitmapImage> images = new LinkedHashMap<>();
		for (Region region : getRegions())
		{
			collectImages(region.getLabelEntities().getAllEntities(), images);
		}
		for (Region region : getTemplateRegions())
		{
			collectImages(region.getLabelEntities().getAllEntities(), images);
		}
		writer.writeUdfInt(images.size());
		for (Map.Entry<String, BitmapImage> image : images.entrySet())
		{
			writer.writeUdfString(image.getKey());
			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
			imageStream.write(image.getValue().getImageByteArray());
			writer.writeUdfMemoryStream(imageStream);
		}
	}

	@Override
	public Design clone()
	{
		return clone(false);
	}

	/**
	 * Data schemes, skipped schemes and app data values are the same objects as in the source.
	 * Label regions are copied deeply only when deepcopy is true. Template regions are always
	 * copied deeply.
	 */
	public Design clone(boolean deepcopy)
	{
		Design design = new Design();

		if (thumbnailView != null)
		{
			// The read-only view shares the thumbnail bytes. Position 0 makes the copy read from
			// the start whatever the source's position is.
			ByteBuffer bufferData = thumbnailView.asReadOnlyBuffer();
			bufferData.position(0);
			design.setThumbnailView(bufferData);
		}

		for (Map.Entry<UUID, UdfDataScheme> entry : skippedSchemes.entrySet())
		{
			design.skippedSchemes.put(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<UUID, UdfDataScheme> entry : dataSchemes.entrySet())
		{
			design.dataSchemes.put(entry.getKey(), entry.getValue());
		}

		if (getRegions() != null)
		{
			design.setRegions(getRegions().clone(deepcopy));
			for (Region r : design.getRegions())
			{
				// Cloned regions must point back to the new design, not the source.
				r.setOwnerDesign(design);
			}
		}
		if (getTemplateRegions() != null)
		{
			design.setTemplateRegions(getTemplateRegions().clone(true));
			for (Region r : design.getTemplateRegions())
			{
				r.setOwnerDesign(design);
			}
			// Keep Ids across labels in copied design
			for (int i = 0; i < getTemplateRegions().size(); i++)
			{
				// Ids are copied by index, which assumes the clone keeps the order and count of
				// template regions and their entities.
				Region destReg = design.getTemplateRegions().elementAt(i);
				Region srcReg = getTemplateRegions().elementAt(i);
				destReg.setId(srcReg.getId());

				for (int j = 0; j < srcReg.getLabelEntities().size(); j++)
				{
					EntityBase destEnt = destReg.getLabelEntities().elementAt(j);
					EntityBase srcEnt = srcReg.getLabelEntities().elementAt(j);
					destEnt.setId(srcEnt.getId());
				}
			}
		}

		// A new map, but holding the same ApplicationData objects as the source.
		design.appData = new HashMap<UUID, ApplicationData>();
		for (Map.Entry<UUID, ApplicationData> pair : appData.entrySet())
		{
			design.appData.put(pair.getKey(), pair.getValue());
		}
		return design;
	}

	private void collectImages(List<EntityBase> entities, Map<String, BitmapImage> images)
	{
		for (EntityBase entity : entities)
		{
			if (entity instanceof GroupEntity)
			{
				collectImages(((GroupEntity) entity).getEntityList(), images);
			}
			else if (entity instanceof ImageEntity && hasImage(((ImageEntity) entity).getHashes()))
			{
				images.put(((ImageEntity) entity).getHashes(), getBitmapImage(((ImageEntity) entity).getHashes()));
			}
		}
	}

	public boolean hasImage(String key)
	{
		// Checks the process-wide image cache, not anything held by this design.
		return AndroidImageCache.getInstance().HasImage(key);
	}

	public void AddImage(String key, ByteArrayOutputStream value)
	{
		// Does nothing when the key is already cached or the block is empty. Because the cache is
		// shared, the first image loaded under a key is the one kept.
		if (!AndroidImageCache.getInstance().HasImage(key) && value.size() > 0)
		{
			ByteArrayInputStream inputStream = new ByteArrayInputStream(value.toByteArray());
			BitmapImage image = new BitmapImage();
			image.LoadBitmap(inputStream);
			AndroidImageCache.getInstance().AddImage(key, image);
		}
	}

	public BitmapImage getBitmapImage(String key)
	{
		return AndroidImageCache.getInstance().GetImage(key);
	}
}
