/*
 * Holds the shared state of a label entity (geometry, colours, flags, rotation, template links and
 * attached label content) and reads and writes it in the UDF binary format. Nearly every field is
 * read and written through accessors that lock one private monitor, and rotate holds that monitor
 * while it changes position and rotation together. A template entity finds its counterpart by
 * taking its region's index among the design's regions, picking the template region at that same
 * index and matching on template object id. deserialize must read fields in exactly the order
 * serialize writes them, and schema-version checks decide which optional fields exist in older
 * data. Subclasses supply initialize and cloning, and can use copyFields or assignFields to carry
 * the base state into a new instance.
 */
package com.garderio.printengine.udf.entities;

import android.graphics.Color;

import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.common.PointDouble;
import com.garderio.printengine.udf.Design;
import com.garderio.printengine.udf.LabelContent;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.UdfSchemaVersion;
import com.garderio.printengine.udf.enumerations.DataMode;
import com.garderio.printengine.udf.enumerations.PositionPoint;
import com.garderio.printengine.udf.enumerations.ResizeHandleType;
import com.garderio.printengine.udf.serialization.IUdfSerializable;
import com.garderio.printengine.udf.serialization.UdfBinaryReader;
import com.garderio.printengine.udf.serialization.UdfBinaryWriter;
import com.garderio.printengine.udf.serialization.UdfSerializationContext;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

public abstract class EntityBase implements IUdfSerializable, Cloneable {

	/**
	 * Each new entity gets a fresh random id. The anchor starts null, which getRotationAnchorPoint
	 * reports as Center until one is set.
	 */
	public EntityBase() {
		contents = new HashSet<LabelContent>();
		id = UUID.randomUUID();
		typeId = new UUID(0,0);

		rotationAnchorPoint = null;
	}

	/**
	 * Monitor guarding the mutable fields. Each accessor takes it for a single read or write.
	 * rotate keeps it across several writes so that position and rotation change within one lock
	 * hold.
	 */
	private final Object m_lockObj = new Object();

	private UUID id;

	public abstract void initialize();

	/**
	 * The base class refuses to clone and throws. copyFields and assignFields exist to copy the
	 * base state into an instance that a subclass builds itself.
	 */
	@Override
	public EntityBase clone() {
		throw new UnsupportedOperationException("Clone() not implemented");
	}

	/**
	 * Copies the base state into the target through its public setters, so each value takes the
	 * target's lock and any setter a subclass overrides also runs. References such as position,
	 * parent, colours and parentRegion are shared with the target, not duplicated.
	 */
	public void copyFields(EntityBase entityBase) {
		entityBase.setPosition(this.position);
		entityBase.setWidth(this.width);
		entityBase.setHeight(this.height);
		entityBase.setParent(this.parent);
		entityBase.setTypeId(this.typeId);
		entityBase.setShapeTypeId(this.shapeTypeId);
		entityBase.setCanShowOnScreen(this.canShowOnScreen);
		entityBase.setCanSelect(this.canSelect);
		entityBase.setCanMove(this.canMove);
		entityBase.setCanResize(this.canResize);
		entityBase.setBackColor(this.backColor);
		entityBase.setForeColor(this.foreColor);
		entityBase.setName(this.name);
		entityBase.setRotation(this.rotation);
		entityBase.setRotationAnchorPoint(this.rotationAnchorPoint);
		entityBase.setzOrder(this.zOrder);
		entityBase.setCanPrint(this.canPrint);
		entityBase.setCanCut(this.canCut);
		entityBase.setLocked(this.isLocked);
		entityBase.setIsTemplate(this.isTemplate);
		entityBase.setIsInGroup(this.isInGroup);
		entityBase.setDrawBorder(this.drawBorder);
		entityBase.setBorderColor(this.borderColor);
		entityBase.setBorderWidth(this.borderWidth);
		entityBase.setParentRegion(this.parentRegion);
		entityBase.setResizePattern(this.resizePattern);
		entityBase.setTemplateObjectId(this.templateObjectId);
	}

	/**
	 * Treats r as a point relative to the rotation origin and rotates it by the given number of
	 * degrees counterclockwise with the standard 2D rotation matrix. The result becomes the new
	 * position, and the same angle is added to the stored rotation. Example: r = (1, 0) and 90
	 * degrees give roughly (0, 1), and a rotation of 300 becomes 390, which the loops bring back
	 * to 30.
	 */
	public void rotate(PointDouble r, double degrees)
	{
		EntityBase self = this;
		synchronized (m_lockObj) {
			double theta  = degrees;
			double sinTheta = Math.sin(Math.toRadians(theta));
			double cosTheta = Math.cos(Math.toRadians(theta));

			// x' = x cos θ − y sin θ and y' = x sin θ + y cos θ. Floating-point error can leave
			// tiny non-zero values, such as about 6e-17 instead of 0.
			Point result = new Point((cosTheta * r.getX() - sinTheta * r.getY()), (sinTheta * r.getX() + cosTheta * r.getY() ));
			self.position = result;
			self.rotation = self.rotation + degrees;
			// Normalize the rotation into [0, 360)
			while (rotation >= 360.0)
				self.rotation -= 360.0;
			// A negative angle can take the sum below zero. For example, 10 plus −40 is −30, and
			// this loop turns it into 330.
			while (rotation < 0.0)
				self.rotation += 360.0;
		}
	}

		/**
		 * w and h are scale factors, not new sizes. A width of 10 with w = 1.5 becomes 15. Zero is
		 * accepted and collapses that side to 0, and a negative factor throws before either
		 * dimension changes.
		 */
		public void resize( double w, double h )
		{
			if ( w < 0.0 || h < 0.0 )
				throw new IllegalArgumentException();

			setWidth( w * this.getWidth() );
			setHeight( h * this.getHeight() );
		}

		/**
		 * Compares only what affects how the entity looks: position, size, visibility, colours,
		 * rotation and border. Doubles are compared with exact ==, so 90.0 and 89.9999999 count as
		 * different. Position and colours go through Objects.equals, so two nulls match. Identity,
		 * names, flags such as canPrint, and the anchor point are ignored.
		 */
		public boolean isVisuallyEquivalent(EntityBase rhs) {
			return Objects.equals(rhs.getPosition(), this.getPosition()) &&
					rhs.getWidth()       == this.getWidth()       &&
					rhs.getHeight()      == this.getHeight()      &&
					rhs.canShowOnScreen() == this.canShowOnScreen() &&
					Objects.equals(rhs.getBackColor(), this.getBackColor()) &&
					Objects.equals(rhs.getForeColor(), this.getForeColor()) &&
					rhs.getRotation()    == this.getRotation()    &&
					rhs.drawBorder()     == this.drawBorder()     &&
					Objects.equals(rhs.getBorderColor(), this.getBorderColor()) &&
					rhs.getBorderWidth() == this.getBorderWidth();
	}

	/**
	 * null is allowed and means "use the default", which the getter reports as Center. serialize
	 * writes that case as a cleared has-anchor flag.
	 */
	public void setRotationAnchorPoint(PositionPoint rotationAnchorPoint) {
		synchronized (m_lockObj) {
			if (rotationAnchorPoint != this.rotationAnchorPoint) {
				this.rotationAnchorPoint = rotationAnchorPoint;
			}
		}
	}

	/// <summary>
	/// True if a preprinted graphic, otherwise false. Only applies if entity has boolean property "IsPrePrintedImage".
	/// </summary>
	/// <value>A boolean that is true if entity is a preprinted graphic.</value>
	public boolean isPreprintedGraphic() {
		// Requires this object to be an EntityWithDynamicProperties, since the cast is
		// unconditional. It returns true only when the property key exists and its value is true.
		EntityWithDynamicProperties self = (EntityWithDynamicProperties) this;
		return self.containsBooleanPropertyKey("IsPrePrintedImage") &&
                self.getBoolProperty("IsPrePrintedImage");
	}

	/**
	 * Pairs regions by index, the same way as getTemplatePrototype, but matches on id only and
	 * does not cache. A grouped entity without its own region uses its parent's region. Returns
	 * null when not a template, when neither has a region, when there are no template regions,
	 * when the region is not in the design, or when no id matches.
	 */
	public EntityBase getTemplateEntity() {
		if (this.isTemplate()) {
			Region ownerRegion = this.getParentRegion();
			if (ownerRegion == null && parent != null)
				ownerRegion = parent.getParentRegion();
			if (ownerRegion == null)
				return null;
			Design ownerDesign = ownerRegion.getOwnerDesign();

			// Returns early when the design has no template regions, so the index lookup below
			// never runs against an empty list.
			if (ownerDesign.getTemplateRegions().isEmpty()) {
				return null;
			}

			int index = ownerDesign.getRegions().indexOf(ownerRegion);

			if (index == -1) {
				return null;
			}

			// The region's index must also exist in the template list. With 2 template regions,
			// index 2 fails this check because 2 < 3.
			if (ownerDesign.getTemplateRegions().size() < index + 1) {
				return null;
			}

			Region templateRegion =  ownerDesign.getTemplateRegions().elementAt(index);

			//Find entity with same template id.
			EntityBase candidateEntity = null;
			// Only non-container entities are searched, and the first id equal to templateObjectId
			// wins.
			for (EntityBase entity : templateRegion.getLabelEntities().getNonContainerEntities()) {
				if (Objects.equals(entity.getId(), templateObjectId)) {
					candidateEntity = entity;
					break;
				}
			}

			return candidateEntity;
		}

		return null;
	}

		private UUID m_legacyDataboundColumnID;

		/**
		 * Label content attached to this entity. A HashSet, so adding the same content twice keeps
		 * one copy.
		 */
		private final HashSet<LabelContent> contents;

	/**
	 * Hook for refreshing bound data for a data mode and row. The base class does nothing.
	 */
	public void updateBoundData(DataMode currentDataMode, int dataRow)
	{
		/* Empty intentionally. */
	}

	public ResizeHandleType getResizePattern() {
		synchronized (m_lockObj) {
			return resizePattern;
		}
	}

	public void setResizePattern(ResizeHandleType value) {
		synchronized (m_lockObj) {
			resizePattern = value;
		}
	}

	/**
	 * Returns the live set itself, so changes a caller makes to it are seen by addContent,
	 * removeContent and InContent.
	 */
	public HashSet<LabelContent> getContents() {
		synchronized (m_lockObj) {
			return contents;
		}
	}

	public UUID getM_legacyDataboundColumnID() {
		synchronized (m_lockObj) {
			return m_legacyDataboundColumnID;
		}
	}

	/**
	 * Uses reflection. Class.getField finds only public fields, including inherited ones, so the
	 * private fields declared in this class cannot be reached this way. An unknown name throws
	 * NoSuchFieldException.
	 */
	public Object getPropertyValue(String propertyName) throws IllegalAccessException, NoSuchFieldException {
		Class<? extends EntityBase> observedClass = this.getClass();
		Field fd = observedClass.getField(propertyName);
		return fd.get(this);
	}

	private UUID shapeTypeId = new UUID(0,0);
	public UUID getShapeTypeId() {
		synchronized (m_lockObj) {
			return shapeTypeId;
		}
	}

	public void setShapeTypeId(UUID value) {
		synchronized (m_lockObj) {
			shapeTypeId = value;
		}
	}

	/**
	 * Id of the matching entity in the template region. deserialize makes a template entity point
	 * at its own id when no id was stored.
	 */
	private UUID templateObjectId = new UUID(0,0);

	public UUID getTemplateObjectId() {
		synchronized (m_lockObj) {
			return templateObjectId;
		}
	}

	public void setTemplateObjectId(UUID value) {
		synchronized (m_lockObj) {
			templateObjectId = value;
		}
	}

	public double getBorderWidth() {
		synchronized (m_lockObj) {
			return borderWidth;
		}
	}

	public void setBorderWidth(double value) {
		synchronized (m_lockObj) {
			borderWidth = value;
		}
	}

	public boolean isTemplate()
	{
		synchronized (m_lockObj) {
			return isTemplate;
		}
	}

	public void setIsTemplate(boolean value) {
		synchronized (m_lockObj) {
			isTemplate = value;
		}
	}

	private boolean drawBorder = false;

	public boolean drawBorder() {
		synchronized (m_lockObj) {
			return drawBorder;
		}
	}

	public void setDrawBorder(boolean value) {
		synchronized (m_lockObj) {
			drawBorder = value;
		}
	}


	private Color borderColor = Colors.BLACK;

	public Color getBorderColor() {
		synchronized (m_lockObj) {
			return borderColor;
		}
	}

	public void setBorderColor(Color value) {
		synchronized (m_lockObj) {
			borderColor = value;
		}
	}

	private boolean isLocked = false;

	public boolean isLocked() {
		synchronized (m_lockObj) {
			return isLocked;
		}
	}

	public void setLocked( boolean value) {
		synchronized (m_lockObj) {
			isLocked = value;
		}
	}

	private boolean canCut = false;

	public boolean canCut() {
		synchronized (m_lockObj) {
			return canCut;
		}
	}

	public void setCanCut( boolean value) {
		synchronized (m_lockObj) {
			canCut = value;
		}
	}

	private boolean canPrint = true;

	public boolean canPrint() {
		synchronized (m_lockObj) {
			return canPrint;
		}
	}

	public void setCanPrint( boolean value) {
		synchronized (m_lockObj) {
			canPrint = value;
		}
	}

	private double zOrder = 0.0;

	public double getzOrder() {
		synchronized (m_lockObj) {
			return zOrder;
		}
	}

	public void setzOrder( double value) {
		synchronized (m_lockObj) {
			zOrder = value;
		}
	}
	private PositionPoint rotationAnchorPoint;

	/**
	 * Reports Center whenever no anchor has been set or one was cleared by passing null, so
	 * callers always get a value.
	 */
	public PositionPoint getRotationAnchorPoint() {
		synchronized (m_lockObj) {
		if (this.rotationAnchorPoint == null) {
			return PositionPoint.Center;
		} else {
			return this.rotationAnchorPoint;
		} }
	}

	public double getRotation() {
		synchronized (m_lockObj) {
			return rotation;
		}
	}

	public void setRotation( double value) {
		synchronized (m_lockObj) {
			rotation = value;
		}
	}

	private String name = "";

	public String getName() {
		synchronized (m_lockObj) {
			return name;
		}
	}

	public void setName( String value ) {
		synchronized (m_lockObj) {
			name = value;
		}
	}

	/**
	 * Free-form object a caller can attach with setTag. It starts as a plain new Object rather
	 * than null.
	 */
	private Object tag = new Object();

	private Color backColor = Colors.TRANSPARENT;
	private Color foreColor = Colors.BLACK;

	public Color getBackColor() {
		synchronized (m_lockObj) {
			return backColor;
		}
	}

	public void setBackColor( Color value ) {
		synchronized (m_lockObj) {
			backColor = value;
		}
	}

	public Color getForeColor() {
		synchronized (m_lockObj) {
			return foreColor;
		}
	}

	public void setForeColor(Color value) {
		synchronized (m_lockObj) {
			foreColor = value;
		}
	}

	private boolean canShowOnScreen = true;
	private boolean canSelect = true;
	private boolean canMove = true;
	private double rotation = 0.0;
	private double borderWidth = 1.0;
	private boolean canResize = true;
	private double width = 0.0;
	private boolean isTemplate = false;
	private double height = 0.0;

	private boolean isInGroup ;
	private Point position = new Point(0.0, 0.0);
	private Region parentRegion;

	/**
	 * Cache filled by getTemplatePrototype. Once found, it is kept for later calls.
	 */
	private EntityBase templatePrototype ;
	/**
	 * Searches only when this is a template and nothing is cached yet. The owning region comes
	 * from this entity, or from its parent when it has none of its own. The search is skipped when
	 * that region is itself a template region. A match needs both the same typeId and an id equal
	 * to templateObjectId. If nothing matches, null is returned and the search runs again on the
	 * next call.
	 */
	public EntityBase getTemplatePrototype() {
		if (isTemplate && templatePrototype == null) {
			Design ownerDesign = null;
			Region ownerRegion = parentRegion;
			if (parentRegion != null)
				ownerDesign = getParentRegion().getOwnerDesign();
			else if (parent != null && parent.getParentRegion() != null) {
				ownerRegion = parent.getParentRegion();
				ownerDesign = parent.getParentRegion().getOwnerDesign();
			}
			// The region's index in getRegions selects the template region at that same index. For
			// example, the second region pairs with the second template region.
			if (ownerDesign != null && ownerDesign.getTemplateRegions().size() > 0 && !ownerDesign.getTemplateRegions().contains(ownerRegion)) {
				int index = ownerDesign.getRegions().indexOf(ownerRegion);
				if (index == -1)
					return templatePrototype;
				// If the template list is shorter than the region's index plus one, there is no
				// counterpart, and the method returns the still-empty cache.
				if (ownerDesign.getTemplateRegions().size() < index + 1)
					return templatePrototype;
				Region templateRegion = ownerDesign.getTemplateRegions().get(index);
				Iterator<EntityBase> iterator = templateRegion.getLabelEntities().getNonContainerEntities().iterator();
				while (iterator.hasNext()) {
					EntityBase entity = iterator.next();
					if (Objects.equals(entity.getTypeId(), this.getTypeId())) {
						if (Objects.equals(entity.getId(), templateObjectId)) {
							templatePrototype = entity;
							break;
						}
					}
				}
			}
		}
		return templatePrototype;
	}

	private boolean hasError;
	public boolean isHasError() {
		synchronized (m_lockObj) {
            return hasError;
        }
	}
	public void setHasError(boolean hasError) {
		synchronized (m_lockObj) {
            this.hasError = hasError;
        }
	}

	/**
	 * parentRegion is read and written without the lock, unlike most other fields.
	 */
	public void setParentRegion(Region parentRegion) {
		this.parentRegion = parentRegion;
	}
	public Region getParentRegion() {
		return parentRegion;
	}

	public void setId(UUID value) {
		synchronized (m_lockObj) {
			id = value;
		}
	}

	public UUID getId() {
		synchronized (m_lockObj) {
			return id;
		}
	}


	public void setTypeId(UUID value) {
		synchronized (m_lockObj) {
			typeId = value;
		}
	}

	public UUID getTypeId() {
		synchronized (m_lockObj) {
			return typeId;
		}
	}

	/**
	 * A null entity casts to null and yields false. Any other entity must be an
	 * EntityWithDynamicProperties. The result is true only when the HAS_PICKLIST boolean exists
	 * and is true.
	 */
	public static boolean HasPickList(EntityBase entity)
	{
		EntityWithDynamicProperties entityWithDynamicProperties = (EntityWithDynamicProperties)entity;
		if (entityWithDynamicProperties == null)
		{
			return false;
		}

		if (entityWithDynamicProperties.containsBooleanPropertyKey("HAS_PICKLIST"))
		{
			return entityWithDynamicProperties.getBoolProperty("HAS_PICKLIST");
		}
		return false;
	}

	/**
	 * Same pattern as HasPickList, but for the Placeholder boolean property.
	 */
	public static boolean IsPlaceholder(EntityBase entity)
	{
		EntityWithDynamicProperties entityWithDynamicProperties = (EntityWithDynamicProperties)entity;
		if (entityWithDynamicProperties == null)
		{
			return false;
		}

		if (entityWithDynamicProperties.containsBooleanPropertyKey("Placeholder"))
		{
			return entityWithDynamicProperties.getBoolProperty("Placeholder");
		}
		return false;
	}

	/**
	 * Short-circuits: HasPickList runs only when IsPlaceholder returns false.
	 */
	public static boolean IsPlaceholderOrHasPickList(EntityBase entity)
	{
		return IsPlaceholder(entity) || HasPickList(entity);
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object value) {
		tag = value;
	}

	public boolean supportsDataBinding() { return false; }

	/**
	 * Builds a rectangle from the current position and size. Rotation is not applied, so this is
	 * the unrotated box.
	 */
	public Rect getBounds() {
		return new Rect(this.getPosition(), new Size(this.getWidth(), this.getHeight()));
	}

	/**
	 * The name must match one of the two frame names exactly, including case.
	 */
	public boolean isFrame() { return (this.getName().equals("RoundedRectangleFrame") || this.getName().equals("RectangleFrame")); }

	/**
	 * Hook that runs after loading. The base class does nothing.
	 */
	public void postLoad() {
	}


	private EntityBase parent = null;

	public EntityBase getParent() {
		synchronized (m_lockObj) {
			return parent;
		}
	}

	public void setParent( EntityBase value) {
		synchronized (m_lockObj) {
			parent = value;
		}
	}

	public double getWidth() {
		synchronized (m_lockObj) {
			return width;
		}
	}

	public void setWidth(double value) {
		synchronized (m_lockObj) {
			width = value;
		}
	}

	public double getHeight() {
		synchronized (m_lockObj) {
			return height;
		}
	}

	public void setHeight( double value) {
		synchronized (m_lockObj) {
			height = value;
		}
	}
	
	public Point getPosition() {
		synchronized (m_lockObj) {
			return position;
		}
	}

	public void setPosition( Point value) {
		synchronized (m_lockObj) {
			position = value;
		}
	}

	public boolean isInGroup() {
		synchronized (m_lockObj) {
			return isInGroup;
		}
	}

	public void setIsInGroup( boolean value) {
		synchronized (m_lockObj) {
			isInGroup = value;
		}
	}

	private UUID typeId;

	public boolean canShowOnScreen() {
		synchronized (m_lockObj) {
			return canShowOnScreen;
		}
	}

	public void setCanShowOnScreen( boolean value) {
		synchronized (m_lockObj) {
			canShowOnScreen = value;
		}
	}

	public boolean canSelect() {
		synchronized (m_lockObj) {
			return canSelect;
		}
	}

	public void setCanSelect( boolean value) {
		synchronized (m_lockObj) {
			canSelect = value;
		}
	}

	public boolean canMove() {
		synchronized (m_lockObj) {
			return canMove;
		}
	}

	public void setCanMove( boolean value) {
		synchronized (m_lockObj) {
			canMove = value;
		}
	}


	public boolean canResize() {
		synchronized (m_lockObj) {
			return canResize;
		}
	}

	/**
	 * Takes a boxed Boolean that is unboxed on assignment, so passing null throws a
	 * NullPointerException.
	 */
	public void setCanResize(Boolean value) {
		synchronized (m_lockObj) {
			canResize = value;
		}
	}

	private ResizeHandleType resizePattern = ResizeHandleType.All;

	/**
	 * Writes the target's private fields directly, without setters and without either object's
	 * lock, so setter overrides in subclasses do not run. Like copyFields, it shares references
	 * instead of duplicating them.
	 */
	public void assignFields(EntityBase entityBase) {
		entityBase.position = this.position;
		entityBase.width = this.width;
		entityBase.height = this.height;
		entityBase.parent = this.parent;
		entityBase.typeId = this.typeId;
		entityBase.shapeTypeId = this.shapeTypeId;
		entityBase.canShowOnScreen = this.canShowOnScreen;
		entityBase.canSelect = this.canSelect;
		entityBase.canMove = this.canMove;
		entityBase.backColor = this.backColor;
		entityBase.foreColor = this.foreColor;
		entityBase.name = this.name;
		entityBase.rotation = this.rotation;
		entityBase.rotationAnchorPoint = this.rotationAnchorPoint;
		entityBase.zOrder = this.zOrder;
		entityBase.canPrint = this.canPrint;
		entityBase.canCut = this.canCut;
		entityBase.isLocked = this.isLocked;
		entityBase.isTemplate = this.isTemplate;
		entityBase.isInGroup = this.isInGroup;
		entityBase.drawBorder = this.drawBorder;
		entityBase.borderColor = this.borderColor;
		entityBase.borderWidth = this.borderWidth;
		entityBase.parentRegion = this.parentRegion;
		entityBase.canResize = this.canResize;
		entityBase.templateObjectId = this.templateObjectId;
	}

	@Override
	public void deserialize(UdfBinaryReader reader, UdfSerializationContext context) throws IOException {
		id = reader.readUdfGuid();
		// The entity is registered with the context right after its id is read, before any of the
		// remaining fields.
		context.addEntity(this);
		typeId = reader.readUdfGuid();
		shapeTypeId = reader.readUdfGuid();
		name = reader.readUdfString();
		backColor = reader.readPeTypesColor();
		borderColor = reader.readPeTypesColor();
		foreColor = reader.readPeTypesColor();
		borderWidth = reader.readUdfDouble();
		canMove = reader.readUdfBoolean();
		// Data older than schema 47 has no canResize byte, so the field keeps its default of true.
		if (context.getUdfSchemaVersion() >= 47) {
			canResize = reader.readUdfBoolean();
		}
		canPrint = reader.readUdfBoolean();
		canSelect = reader.readUdfBoolean();
		drawBorder = reader.readUdfBoolean();
		isLocked = reader.readUdfBoolean();
		isTemplate = reader.readUdfBoolean();
		// Data older than schema 49 has no isInGroup flag, so the field keeps its initial false.
		if (context.getUdfSchemaVersion() >= 49) {
			isInGroup = reader.readUdfBoolean();
		}
		canShowOnScreen = reader.readUdfBoolean();
		height = reader.readUdfDouble();
		width = reader.readUdfDouble();
		position = reader.readUdfPoint();
		rotation = reader.readUdfDouble();
		zOrder = reader.readUdfDouble();
		templateObjectId = reader.readUdfGuid();
		// A template entity without a stored template id refers to itself
		if (templateObjectId.equals(new UUID(0L, 0L)) && isTemplate) {
			templateObjectId = id;
		}
		canCut = reader.readUdfBoolean();
		// The stored int is used as an index into ResizeHandleType.values(). A value outside that
		// range throws ArrayIndexOutOfBoundsException.
		resizePattern = ResizeHandleType.values()[reader.readUdfInt()];
		// Older schema versions store an extra GUID here that is skipped
		if (context.getUdfSchemaVersion() < UdfSchemaVersion.V_37) {
			reader.readUdfGuid();
		}
		// From schema 20 onward the anchor is stored as a flag followed by an int. The int is
		// always present and is only used when the flag is set. Before schema 20, the anchor field
		// keeps whatever value it already had.
		if (context.getUdfSchemaVersion() >= UdfSchemaVersion.V_20) {
			boolean hasAnchorPoint = reader.readUdfBoolean();
			int anchorPointValue = reader.readUdfInt();
			if (hasAnchorPoint) {
				rotationAnchorPoint = PositionPoint.values()[anchorPointValue];
			} else {
				rotationAnchorPoint = null;
			}
		}
	}

	@Override
	public void serialize(UdfBinaryWriter writer, UdfSerializationContext context) throws IOException {
		context.addEntity(this);
		writer.writeUdfGuid(id);
		writer.writeUdfGuid(typeId);
		writer.writeUdfGuid(shapeTypeId);
		writer.writeUdfString(name);
		writer.writePeTypesColor(backColor);
		writer.writePeTypesColor(borderColor);
		writer.writePeTypesColor(foreColor);
		writer.writeUdfDouble(borderWidth);
		writer.writeUdfBoolean(canMove);
		writer.writeUdfBoolean(canResize);
		writer.writeUdfBoolean(canPrint);
		writer.writeUdfBoolean(canSelect);
		writer.writeUdfBoolean(drawBorder);
		writer.writeUdfBoolean(isLocked);
		writer.writeUdfBoolean(isTemplate);
		writer.writeUdfBoolean(isInGroup);
		writer.writeUdfBoolean(canShowOnScreen);
		writer.writeUdfDouble(height);
		writer.writeUdfDouble(width);
		writer.writeUdfPoint(position);
		writer.writeUdfDouble(rotation);
		writer.writeUdfDouble(zOrder);
		writer.writeUdfGuid(templateObjectId);
		writer.writeUdfBoolean(canCut);
		writer.writeUdfInt(resizePattern.getValue());
		PositionPoint anchorPoint = this.rotationAnchorPoint;
		writer.writeUdfBoolean(anchorPoint != null);
		// With no anchor, 0 is written as a placeholder so the pair stays a fixed size. On read,
		// the cleared flag turns it back into null.
		writer.writeUdfInt(anchorPoint != null ? anchorPoint.getValue() : 0);
	}

	/**
	 * True only when a template prototype is found and this entity looks the same as it under
	 * isVisuallyEquivalent. The second getTemplatePrototype call is served from the cache.
	 */
	public boolean isTemplateEntityWithDefaultValue() {
		if (getTemplatePrototype() != null) {
			return getTemplatePrototype().isVisuallyEquivalent(this);
		}
		return false;
	}

	public void addContent(LabelContent content) {
		contents.add(content);
	}

	public void removeContent(LabelContent content) {
		contents.remove(content);
	}

	/**
	 * Checks membership by the content's equals and hashCode, as the HashSet does.
	 */
	public boolean InContent(LabelContent content) {
		return contents.contains(content);
	}
}
