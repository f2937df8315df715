/*
 * Adapts barcode entities to the renderer contract by handing drawing, bounds and validation to a
 * CommonBarcodeRenderer, which must be set through setCommonBarcodeRenderer before any method here
 * can succeed. Render works out a top-left location, applies the offset, colour and opacity
 * overrides, then passes everything to that delegate. Measure, CalculateBounds and IsDataValid can
 * test a candidate value: they swap it into the entity, query the delegate, and put the old value
 * back, so the entity briefly holds different data. Sizes and positions from the entity and
 * delegate are multiplied by 96 on the way out.
 */
package com.garderio.printengine.renderers;

import android.graphics.Color;
import android.util.Log;

import com.garderio.api.SdkApiException;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.barcodelibrary.renderers.CommonBarcodeRenderer;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.entities.BarcodeEntity;
import com.garderio.printengine.udf.entities.EntityBase;

public class BarcodeRenderer extends IRenderer
{
    /**
     * Delegate that does the actual barcode drawing, bounds and validation; the default
     * constructor leaves it null.
     */
    private CommonBarcodeRenderer commonBarcodeRenderer;

    public CommonBarcodeRenderer getCommonBarcodeRenderer() {
        return commonBarcodeRenderer;
    }

    public void setCommonBarcodeRenderer(CommonBarcodeRenderer commonBarcodeRenderer) {
        this.commonBarcodeRenderer = commonBarcodeRenderer;
    }

    public BarcodeRenderer() {
    }

    @Override
    public void Render(DrawingContext dc, EntityBase entity, DrawMode mode)
    {
        // Builds a fresh RenderOverride and logs any exception instead of rethrowing it, so this
        // overload never passes a rendering failure to its caller.
        IRenderOverrides overrides = new RenderOverride();
        try {
            Render(dc, entity, mode, overrides);
        } catch(Exception e) {
            Log.e(getClass().getName(), "Error rendering barcode.", e);
        }
    }

    @Override
    public void Render(DrawingContext dc, EntityBase entity, DrawMode mode, IRenderOverrides renderOverrides)
    {
        if(dc == null) {
            throw new InvalidArgumentException("DrawingContext cannot be null.", "");
        }
        
        // A non-null entity of another type throws ClassCastException here. A null entity passes
        // the cast and is rejected below, but only after the delegate check.
        BarcodeEntity barcodeObject = (BarcodeEntity)entity;

        if (this.getCommonBarcodeRenderer() == null)
        {
            throw new SdkApiException("Unable to find a valid renderer for this barcode type.");
        }
        if (barcodeObject == null)
        {
            throw new InvalidArgumentException("barcodeObject", "barcodeObject cannot be null.");
        }
        
        // In Design mode an entity that cannot show on screen is skipped without drawing; in other
        // modes it is drawn regardless.
        if (barcodeObject.canShowOnScreen() || mode != DrawMode.Design)
        {
            Point location;
            if (mode == DrawMode.Print || mode == DrawMode.Preview)
            {
                // The global print offset is added before scaling by 96, so X 1.0 with an offset
                // of 0.25 gives 120.
                location = new Point((barcodeObject.getPosition().getX() + RenderOverride.getPrintOffsetX()) * 96.0,
                        (barcodeObject.getPosition().getY() + RenderOverride.getPrintOffsetY()) * 96.0);
            }
            else
            {
                // Center the barcode on the drawing surface.
                RasterizedDrawingContext rasterizedContext = (RasterizedDrawingContext)dc;
                // Other modes ignore the entity position. The surface size is divided by the
                // context scale, so width 800 with scaleX 2 gives a centre X of 200, and a barcode
                // 1.0 wide (96) starts at 200 - 48 = 152. This path requires dc to be a
                // RasterizedDrawingContext.
                Point center = new Point(rasterizedContext.getWidth() / rasterizedContext.getScaleX() / 2, rasterizedContext.getHeight() / rasterizedContext.getScaleY() / 2);
                Size size = new Size(barcodeObject.getWidth() * 96.0, barcodeObject.getHeight() * 96.0);
                location = new Point(center.getX() - size.getWidth() / 2, center.getY() - size.getHeight() / 2);
            }
            
            // Applied after either placement and not scaled by 96; a null or empty Optional both
            // mean no offset.
            if (renderOverrides.getPositionOffset() != null && renderOverrides.getPositionOffset().isPresent())
            {
            	location.offset(renderOverrides.getPositionOffset().get().getX(), renderOverrides.getPositionOffset().get().getY());
            }
            
            // Default foreground color is the base's foreground color.
            Color foreColor = barcodeObject.getForeColor();
            
            // If an override color is specified, use that instead.
            if (renderOverrides.getOverrideForeColor() != null && renderOverrides.getOverrideForeColor().isPresent())
            {
                foreColor = renderOverrides.getOverrideForeColor().get();
            }

            double effectiveOpacity = 1.0;

            // If the object cannot print, draw it as half-opacity.
            if (mode == DrawMode.Design && (!entity.canPrint() || (entity.isTemplate() && renderOverrides.getGrayTemplateObjects().isPresent() && renderOverrides.getGrayTemplateObjects().get())))
            {
                // Only in Design mode. When the entity can print and is a template,
                // grayTemplateObjects is read without a null check, so it must hold an Optional
                // there.
                effectiveOpacity = 0.5;
            }

            // The delegate gets the final location, colour and opacity, together with the mode and
            // the same overrides object.
            this.getCommonBarcodeRenderer().Render(barcodeObject, dc, location, foreColor, effectiveOpacity, mode, renderOverrides);
        }
        else
        {
            return;
        }
    }

    @Override
    public Size Measure(EntityBase entity, Object propertyValue)
    {
        Size barcodeObjectBounds = null;
        Size newBounds = null;
        BarcodeEntity barcodeObject = (BarcodeEntity)entity;

        if (barcodeObject != null)
        {
            String savedBarcodeData = "";
            
            // Temporarily assign the new property value to the barcode object to get its size.
            String newBarcodeData = (propertyValue != null) ? (String) propertyValue : "";
            // A non-null propertyValue that is not a String has already failed the cast above,
            // before the entity is touched; null is measured as an empty value.
            savedBarcodeData = barcodeObject.getValue();                        
            barcodeObject.setValue(newBarcodeData);
            
            try
            {
                // Any exception from the delegate, including one from a missing delegate, is
                // printed and leaves the bounds null. That becomes an SdkApiException after the
                // old value is restored.
                barcodeObjectBounds = this.getCommonBarcodeRenderer().CalculateBounds(entity).getSize();
            }
            catch(Exception e)
            {
            	System.out.println(e.getMessage());
            }
            
            // Assign the barcode object back to its previous state.
            barcodeObject.setValue(savedBarcodeData);

            if (barcodeObjectBounds == null)
            {
                throw new SdkApiException("Unable to calculate barcode bounds.");
            }

            // Only the size of the delegate's rectangle is kept, scaled by 96, so 2.0 by 0.5
            // becomes 192 by 48.
            newBounds = new Size(barcodeObjectBounds.getWidth() * 96.0, barcodeObjectBounds.getHeight() * 96.0);
            
            return newBounds;
        }
        else
        {
            throw new InvalidArgumentException("barcodeObject" ,"barcodeObject cannot be null.");
        }
    }

    @Override
    public Size Measure(EntityBase entity)
    {
        Size barcodeObjectBounds = null;
        Size newBounds = null;

        try
        {
            // Measures the entity's current value. A missing delegate or delegate failure surfaces
            // only as SdkApiException, and a null entity is passed to the delegate unchecked.
            barcodeObjectBounds = this.getCommonBarcodeRenderer().CalculateBounds(entity).getSize();
        }
        catch(Exception e)
        {
        	System.out.println(e.getMessage());
        }

        if (barcodeObjectBounds == null)
        {
            throw new SdkApiException("Unable to calculate barcode bounds.");
        }

        newBounds = new Size(barcodeObjectBounds.getWidth() * 96.0, barcodeObjectBounds.getHeight() * 96.0);
        
        return newBounds;
    }

    @Override
    public Rect CalculateBounds(EntityBase entity)
    {
        // Defaults bShowLinemodeNodes to true.
        return this.CalculateBounds(entity, true);
    }

    @Override
    public Rect CalculateBounds(EntityBase entity, boolean bShowLinemodeNodes)
    {
        // Passes the entity's own value to the three-argument overload, so the swap there writes
        // back the same value.
        BarcodeEntity barcodeObject = (BarcodeEntity)entity;

        if (barcodeObject != null)
        {
            // Assign the barcode object data to the value parameter to get its size.
            return this.CalculateBounds(barcodeObject, barcodeObject.getValue(), bShowLinemodeNodes);
        }
        else
        {
            throw new InvalidArgumentException("barcodeObject", "barcodeObject cannot be null.");
        }
    }

    @Override
    public Rect CalculateBounds(EntityBase entity, Object propertyValue , boolean bShowLinemodeNodes)
    {
        BarcodeEntity barcodeObject = (BarcodeEntity)entity;
        Rect barcodeObjectBounds = null;
        Rect modifiedBarcodeObjectBounds = null;
        Point upperLeft = null;

        if (barcodeObject != null)
        {
            String savedBarcodeData = "";
            
            // Temporarily assign the new property value to the barcode object to get its size.
            String newBarcodeData = (propertyValue != null) ? (String) propertyValue : "";
            savedBarcodeData = barcodeObject.getValue();
            barcodeObject.setValue(newBarcodeData);

            try
            {
            	barcodeObjectBounds = this.getCommonBarcodeRenderer().CalculateBounds(entity);
            }
            catch(Exception e)
            {
            	System.out.println(e.getMessage());
            }
            
            if (barcodeObjectBounds == null)
            {
                // The old value is restored on this failure path too, so the entity does not keep
                // the candidate after a delegate error.
                barcodeObject.setValue(savedBarcodeData);
                throw new SdkApiException("Unable to calculate barcode bounds.");
            }

            // Only the delegate's size is kept; the entity's own position replaces the delegate's
            // position below.
            modifiedBarcodeObjectBounds = new Rect(barcodeObjectBounds.getSize()); 

            // Assign the barcode object back to its previous state.
            barcodeObject.setValue(savedBarcodeData);

            // Both corner and size are scaled by 96, so position (0.5, 1.0) with size 2.0 by 1.0
            // gives a Rect at (48, 96) sized 192 by 96.
            upperLeft = new Point(barcodeObject.getPosition().getX() * 96.0, barcodeObject.getPosition().getY() * 96.0);
            Size size = new Size(modifiedBarcodeObjectBounds.getWidth() * 96.0, modifiedBarcodeObjectBounds.getHeight() * 96.0);

            return new Rect(upperLeft, size);
        }
        else
        {
            throw new InvalidArgumentException("barcodeObject", "barcodeObject cannot be null.");
        }
    }
    
    @Override
    public boolean IsDataValid(EntityBase barcodeObject)
    {
        // Validates the entity's current value; a null delegate throws NullPointerException to the
        // caller.
        return this.getCommonBarcodeRenderer().IsBarcodeValid(barcodeObject).isValidBarcode();
    }
    
    @Override
    public boolean IsDataValid(EntityBase entity, Object data)
    {
        BarcodeEntity barcodeObject = (BarcodeEntity)entity;
        String savedData = "";
        boolean result;
        
        if (barcodeObject != null)
        {
            savedData = barcodeObject.getValue();
            // Non-String data throws ClassCastException before anything is stored; null data is
            // stored as is.
            barcodeObject.setValue((String) data);
        }

        // The finally block restores the saved value even when validation throws. A null entity
        // skips both the swap and the restore, and is handed to the delegate as is.
        try
        {
            result = this.getCommonBarcodeRenderer().IsBarcodeValid(entity).isValidBarcode();
        }
        finally
        {
            if (barcodeObject != null)
            {
                barcodeObject.setValue(savedData);
            }
        }

        return result;
    }    
}
