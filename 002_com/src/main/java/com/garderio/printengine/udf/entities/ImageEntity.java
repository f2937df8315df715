/*
 * Represents an image element of a design. load reads the size of the image bytes, keeps a copy of
 * them and registers the image in a shared bitmap cache under a UUID built from those bytes. Later
 * lookups, emptiness checks and serialization reach the image only through that key, via the
 * owning design of the parent region. The original size (pixels divided by dots per inch) drives
 * KeepOriginalSize and setBoundsToFitImage, and getBitmapImage refreshes it once after each load.
 * deserialize reads layouts that vary by schema version, while serialize always writes the full
 * newest layout.
 */
package com.garderio.printengine.udf.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garderio.printengine.Types.AndroidImageCache;
import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.udf.enumerations.SizingType;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageEntity extends EntityWithDynamicProperties implements Cloneable {

    /**
     * Monitor for the data-binding fields and the unique flag; load synchronizes on the entity
     * itself, not on this object.
     */
    private final Object m_lockObj = new Object();
    private SizingType sizeType = SizingType.AllowSizing;
    protected String filePath = "";
    private boolean monochromaticImage = true;
    /**
     * Original image size as pixels divided by dots per inch, set by load and refreshed by
     * getBitmapImage; KeepOriginalSize and setBoundsToFitImage size the entity from it.
     */
    protected double originalBitmapWidth;
    protected double originalBitmapHeight;

    /**
     * loaded turns true only when load receives non-empty bytes; requireImageReload tells the next
     * getBitmapImage call to recompute the original size from the cached image.
     */
    protected boolean loaded = false;
    protected boolean requireImageReload = false;
    /**
     * Private copy of the bytes last passed to load; assignFields does not transfer it, so a copy
     * reaches the image only through imageHashCode.
     */
    protected byte[] imageData;

    private UUID dataSchemeId;
    private Integer dataColumn;
    private Integer dataRow;
    private Integer columnFormatIndex;
    private boolean isUnique;
    /**
     * Key of the image in the cache and in the owning design; null until load or deserialize sets
     * it.
     */
    private String imageHashCode;

    /**
     * Initializes a new instance of the ImageEntity class.
     */
    public ImageEntity() {
        super();
        this.setTypeId(EntityType.ImageEntity);
        this.setShapeTypeId(EntityType.ImageEntity);
        this.setBackColor(Colors.WHITE);
        this.setForeColor(Colors.BLACK);
        // The all-zero UUID marks an unbound image, for which isDatabound returns false; the -1
        // indexes below go with that state.
        this.setDataSchemeId(new UUID(0, 0));
        this.setDataColumn(-1);
        this.setDataRow(-1);
        this.setColumnFormatIndex(-1);
    }

    /**
     * Throws for null and returns null for an empty array; otherwise returns BitmapFactory's
     * decode result, which is null when the bytes cannot be decoded. load recycles the returned
     * bitmap once it has read the size.
     */
    public static Bitmap validateImageData(byte[] imageData) throws IllegalArgumentException {

        if (imageData == null)
            throw new IllegalArgumentException();

        if (imageData.length == 0)
            return null;

        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    /**
     * The whole name must be one or more non-dot characters, a single dot and one of the listed
     * extensions; "logo.png" passes, while "a.b.png" and "logo" fail.
     */
    public static boolean isValidFile(String fileName) {
        return fileName.matches("[^.]+[.]((?i)bmp|jpg|wmf|png|jpeg|gif|emf|xaml)");
    }

    public UUID getDataSchemeId() {
        synchronized (m_lockObj) {
            return dataSchemeId;
        }
    }

    public void setDataSchemeId(UUID dataSchemeId) {
        synchronized (m_lockObj) {
            this.dataSchemeId = dataSchemeId;
        }
    }

    public Integer getDataColumn() {
        synchronized (m_lockObj) {
            return dataColumn;
        }
    }

    public void setDataColumn(Integer dataColumn) {
        synchronized (m_lockObj) {
            this.dataColumn = dataColumn;
        }
    }

    public Integer getDataRow() {
        synchronized (m_lockObj) {
            return dataRow;
        }
    }

    public void setDataRow(Integer dataRow) {
        synchronized (m_lockObj) {
            this.dataRow = dataRow;
        }
    }

    public Integer getColumnFormatIndex() {
        synchronized (m_lockObj) {
            return columnFormatIndex;
        }
    }

    public void setColumnFormatIndex(Integer columnFormatIndex) {
        synchronized (m_lockObj) {
            this.columnFormatIndex = columnFormatIndex;
        }
    }

    public boolean isUnique() {
        synchronized (m_lockObj) {
            return isUnique;
        }
    }

    public void setUnique(boolean unique) {
        synchronized (m_lockObj) {
            isUnique = unique;
        }
    }

    /**
     * True only when a scheme id is set and differs from the all-zero UUID the constructor
     * assigns.
     */
    public boolean isDatabound() {
        return getDataSchemeId() != null && !getDataSchemeId().equals(new UUID(0, 0));
    }

    /**
     * Requires a parent region with an owner design; reports empty when that design holds no image
     * under imageHashCode.
     */
    public boolean isEmpty() {

        return !getParentRegion().getOwnerDesign().hasImage(this.imageHashCode);
    }

    public SizingType getSizeType() {
        return sizeType;
    }

    /**
     * Set's the SizeType property
     */
    public void setSizeType(SizingType sizeType) {
        // Choosing KeepOriginalSize resets the bounds to the stored original size straight away;
        // other modes leave the current size alone.
        this.sizeType = sizeType;

        if (sizeType == SizingType.KeepOriginalSize) {
            this.setHeight(this.originalBitmapHeight);
            this.setWidth(this.originalBitmapWidth);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Set's the FilePath of the image
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isMonochromaticImage() {
        return monochromaticImage;
    }

    public void setMonochromaticImage(boolean monochromaticImage) {
        this.monochromaticImage = monochromaticImage;
    }

    public double getOriginalBitmapWidth() {
        return originalBitmapWidth;
    }

    public double getOriginalBitmapHeight() {
        return originalBitmapHeight;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public boolean isRequireImageReload() {
        return requireImageReload;
    }

    /**
     * Loads the image with the specified image data.
     */
    public void load(byte[] imageData, String filePath) {
        // Locks on the entity so that concurrent loads do not interleave their updates to the
        // size, path and hash.
        synchronized (this) {

            if (imageData == null) {
                throw new IllegalArgumentException("imageData cannot be null");
            }

            // An empty or undecodable array yields no bitmap, so the previous original size is
            // kept.
            Bitmap bitmap = validateImageData(imageData);

            if (bitmap != null) {
                // For example, an image 600 pixels wide and 300 high at density 300 gives width
                // 2.0 and height 1.0.
                this.originalBitmapHeight = (double) bitmap.getHeight() / bitmap.getDensity();
                this.originalBitmapWidth = (double) bitmap.getWidth() / bitmap.getDensity();
                // The decoded bitmap is needed only for its size, so its pixel memory is released
                // at once.
                bitmap.recycle();
            }

            // The path is stored even for empty data; in that case the hash, flags and cached
            // image stay as they were.
            this.filePath = filePath;

            if (imageData.length > 0) {
                // Copied so that later changes to the caller's array alter neither the stored
                // bytes nor the hash.
                this.imageData = imageData.clone();
                // The design's images are kept in the shared image cache, keyed by a hash of the
                // bytes; getBitmapImage and serialization look the image up under this key.
                this.imageHashCode = UUID.nameUUIDFromBytes(this.imageData).toString();
                // Identical bytes give the same key, so an image already in the cache is not
                // decoded again and entities loading the same picture share one entry.
                if (!AndroidImageCache.getInstance().HasImage(this.imageHashCode)) {
                    BitmapImage image = new BitmapImage();
                    image.LoadBitmap(new ByteArrayInputStream(this.imageData));
                    AndroidImageCache.getInstance().AddImage(this.imageHashCode, image);
                }
                this.loaded = true;
                // Makes the next getBitmapImage call recompute the original size from the cached
                // image's own DPI.
                this.requireImageReload = true;
            }
        }
    }

    @Override
    public ImageEntity clone() {

        // Base state is copied first; assignFields then overwrites the image-specific fields on
        // the copy.
        ImageEntity image = (ImageEntity) super.clone();
        assignFields(image);
        return image;
    }

    @Override
    public void assignFields(EntityBase entity) {

        super.assignFields(entity);
        ImageEntity imgEntity = (ImageEntity) entity;

        // A null argument casts to null and skips all of the copying below.
        if (imgEntity != null) {
            imgEntity.filePath = getFilePath();
            imgEntity.setMonochromaticImage(isMonochromaticImage());
            imgEntity.originalBitmapWidth = getOriginalBitmapWidth();
            imgEntity.originalBitmapHeight = getOriginalBitmapHeight();
            // Runs after the original size is copied above, so KeepOriginalSize sizes the target
            // from the source's original size.
            imgEntity.setSizeType(getSizeType());
            imgEntity.loaded = this.loaded;
            // The target shares the source's cached image through the same key rather than
            // receiving its own bytes.
            imgEntity.imageHashCode = this.imageHashCode;

            // Binding fields are copied only from a bound source; an unbound source leaves the
            // target's binding as it was.
            if (this.isDatabound()) {
                imgEntity.setDataSchemeId(getDataSchemeId());
                imgEntity.setDataColumn(getDataColumn());
                imgEntity.setDataRow(getDataRow());
                imgEntity.setColumnFormatIndex(getColumnFormatIndex());
            }
        }
    }

    /**
     * Gets the bitmap image associated with this entity
     */
    public BitmapImage getBitmapImage() {

        // Resolves the key through the parent region's owner design, so the entity must already be
        // attached to a region.
        BitmapImage image = getParentRegion().getOwnerDesign().getBitmapImage(this.imageHashCode);

        // Recomputes the original size only on the first lookup after load, and only if the design
        // returned an image; for example, 900 by 600 pixels at 300 DPI gives 3.0 by 2.0.
        if (image != null && this.requireImageReload) {
            this.originalBitmapHeight = image.PixelHeight() / image.DpiY();
            this.originalBitmapWidth = image.PixelWidth() / image.DpiX();
            this.requireImageReload = false;
        }

        return image;
    }

    public String getHashes() {
        return this.imageHashCode;
    }

    /**
     * Recalculates position, height and width as required to fit within the entity bounds
     */
    public void setBoundsToFitImage() {

        // Shrinks one side so the box keeps the image's aspect ratio, then centres the result
        // inside the old box.
        double top = this.getPosition().getY();
        double left = this.getPosition().getX();

        double scaledHeight;
        double scaledWidth;

        // When the full width yields a height that fits, the width is kept: a 4 by 4 box with a 2
        // by 1 original becomes 4 by 2 and moves down by 1. Otherwise the height is kept: a 1 by 2
        // original gives 2 by 4, moved right by 1.
        if (((this.getWidth() * this.getOriginalBitmapHeight()) / this.getOriginalBitmapWidth()) < this.getHeight()) {
            scaledWidth = this.getWidth();
            scaledHeight = (this.getWidth() * this.getOriginalBitmapHeight()) / this.getOriginalBitmapWidth();
            top += ((this.getHeight() - scaledHeight) / 2.0);
        } else {
            scaledWidth = (this.getHeight() * this.getOriginalBitmapWidth()) / this.originalBitmapHeight;
            scaledHeight = this.getHeight();
            left += ((this.getWidth() - scaledWidth) / 2.0);
        }

        this.setWidth(scaledWidth);
        this.setHeight(scaledHeight);
        this.setPosition(new Point(left, top));
    }

    @Override
    public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
        // deserialize base members
        super.deserialize(reader, context);

        // The size type is stored as its enum ordinal, so the order of SizingType constants
        // decides how saved files read back; an ordinal outside the enum throws.
        this.sizeType = SizingType.values()[reader.readUdfInt()];
        this.filePath = reader.readUdfString();
        this.monochromaticImage = reader.readUdfBoolean();
        this.originalBitmapWidth = reader.readUdfDouble();
        this.originalBitmapHeight = reader.readUdfDouble();

        // older schema versions store the image data inline instead of a hash
        if (context.getUdfSchemaVersion() <= 49) {
            // read in the stream of the image data
            ByteArrayOutputStream imageStream = reader.readUdfMemoryStream();
            // Inline bytes are hashed the same way load hashes them and are registered with the
            // owning design, so loaded and deserialized entities get matching keys.
            this.imageHashCode = UUID.nameUUIDFromBytes(imageStream.toByteArray()).toString();

            this.getParentRegion().getOwnerDesign().AddImage(this.imageHashCode, imageStream);
        } else {
            // Version 50 and later store only the key string.
            this.imageHashCode = reader.readUdfString();
        }

        // Binding fields exist from version 51 and the unique flag from version 53; older files
        // leave the values the entity already has, which for a new entity are the constructor's
        // defaults.
        if (context.getUdfSchemaVersion() >= 51) {
            this.setDataSchemeId(reader.readUdfGuid());
            this.setDataColumn(reader.readUdfInt());
            this.setDataRow(reader.readUdfInt());
            this.setColumnFormatIndex(reader.readUdfInt());
        }

        if (context.getUdfSchemaVersion() >= 53) {
            this.setUnique(reader.readUdfBoolean());
        }
    }

    @Override
    public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
        // serialize base members
        super.serialize(writer, context);

        // Order must match the reads in deserialize (the current schema's branches).
        writer.writeUdfInt(this.sizeType.ordinal());
        // Writes every field whatever the context's version is, so the output always takes the
        // version 53 path in deserialize.
        writer.writeUdfString(this.filePath);
        writer.writeUdfBoolean(this.monochromaticImage);
        writer.writeUdfDouble(this.originalBitmapWidth);
        writer.writeUdfDouble(this.originalBitmapHeight);
        writer.writeUdfString(this.imageHashCode);
        writer.writeUdfGuid(this.getDataSchemeId());
        writer.writeUdfInt(this.getDataColumn());
        writer.writeUdfInt(this.getDataRow());
        writer.writeUdfInt(this.getColumnFormatIndex());
        writer.writeUdfBoolean(this.isUnique());
    }
}
