package com.garderio.printengine.renderers;

import android.graphics.Color;

import com.garderio.printengine.Types.BitmapImage;
import com.garderio.printengine.Types.Colors;
import com.garderio.printengine.Types.Point;
import com.garderio.printengine.Types.Rect;
import com.garderio.printengine.Types.Size;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.ImageEntity;
import com.garderio.printengine.udf.enumerations.SizingType;

/** 
 Responsible for rendering image objects.
*/
class ImageRenderer extends IRenderer
{
    public ImageRenderer()
    {
    }

    
     //Obtain the rendered rectangle for the image.
     
     //@param imageObject the image object
     //@param allowTemplates not used for image objects
     //@return the rectangle.
    public Rect CalculateBounds(EntityBase imageObject, boolean allowTemplates)
    {
        // The cast runs first, so a non-ImageEntity throws ClassCastException; the null check
        // catches only null.
        ImageEntity currentObject = (ImageEntity)imageObject;
        if (currentObject == null)
        {
            throw new IllegalArgumentException("imageObject cannot be null.");
        }

        // Position and size are in inches and are multiplied by 96 per inch. For example, 1.5 in
        // becomes 144.
        Point position = new Point(
                currentObject.getPosition().getX() * 96,
                currentObject.getPosition().getY() * 96);
        Size size = new Size(currentObject.getWidth() * 96, currentObject.getHeight() * 96);
        return new Rect(position, size);
    }

    
     //Obtain the rendered rectangle for the image.
     
     //@param dataObject the image object
     //@param foundObjectOnPrinter true if the the object is found on the printer
     //@param supportsExpertTextInclude true if the printer supports expert text
     //@return the rectangle.
    public Rect CalculateBounds(EntityBase dataObject, Object foundObjectOnPrinter, boolean supportsExpertTextInclude)
    {
        // The found-object argument is ignored, and supportsExpertTextInclude is passed as
        // allowTemplates, which that overload also ignores.
        return CalculateBounds(dataObject, supportsExpertTextInclude);
    }

    
     //Always returns true.
     
     //@param imageObject
     //@return always true.
    public boolean IsDataValid(EntityBase imageObject)
    {
        return true;
    }

    
     //Always returns true.
     
     //@param imageObject
     //@param foundItem
     //@return always true.
    public boolean IsDataValid(EntityBase imageObject, Object foundItem)
    {
        return true;
    }

    
     //Renders a image object.
     
     //@param context the drawing context to receive the rendering.
     //@param dataObject the image object
     //@param mode the current draw mode
     //@param overrides the overrides to use when rendering.
    public void Render(DrawingContext context, EntityBase dataObject, DrawMode mode, IRenderOverrides overrides)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("DrawingContext cannot be null.");
        }

        ImageEntity imageObject = (ImageEntity)dataObject;
        if (imageObject == null)
        {
            throw new IllegalArgumentException("imageObject cannot be null.");
        }

        if (imageObject.canShowOnScreen() == false && mode == DrawMode.Design)
        {
            return;
        }

        Point pos;

        // Print and preview place the image at its label position plus the global print offsets;
        // other modes start at the origin and are recentred further down.
        if (mode == DrawMode.Print || mode == DrawMode.Preview)
        {
            // Offsets are added in inches before scaling. For example, X 1.0 plus an offset of
            // 0.25 gives 120.
            double x = (imageObject.getPosition().getX()+RenderOverride.getPrintOffsetX()) * 96.0;
            double y = (imageObject.getPosition().getY()+RenderOverride.getPreviewPrintOffsetY()) * 96.0;
            pos = new Point(x,y);
        }
        else
        {
            pos = new Point(0.0, 0.0);
        }

        // overrides must be non-null; each Optional getter is checked for null before isPresent.
        if (overrides.getPositionOffset() != null && overrides.getPositionOffset().isPresent() )
        {
            pos.offset(overrides.getPositionOffset().get().getX(), overrides.getPositionOffset().get().getY());
        }

        Size scaledSize;
        // AllowSizing keeps the bitmap's aspect ratio inside the object box and centres it along
        // the slack axis. For example, a 2x1 in box with a 400x100 bitmap: 2*100/400 = 0.5 < 1, so
        // the size is 192x48, shifted down by (96-48)/2 = 24.
        if (imageObject.getSizeType() == SizingType.AllowSizing && !imageObject.isEmpty())
        {
            if (((imageObject.getWidth() * imageObject.getOriginalBitmapHeight() / imageObject.getOriginalBitmapWidth()) < imageObject.getHeight()))
            {
                // Rendering a new image based on the width constraint
                            double newHeight = (imageObject.getWidth() * imageObject.getOriginalBitmapHeight() / imageObject.getOriginalBitmapWidth()) * 96.0;
                            double newWidth = imageObject.getWidth() * 96.0;
                            scaledSize = new Size(newWidth, newHeight);
                            pos.offset(0.0, ((imageObject.getHeight()*96.0) - newHeight)/2);
            }
            else
            {
                //rendering the image based on the height constraint
                            double newWidth = imageObject.getHeight() * imageObject.getOriginalBitmapWidth()/imageObject.getOriginalBitmapHeight() * 96.0;
                            double newHeight = imageObject.getHeight() * 96.0;
                            scaledSize = new Size(newWidth, newHeight);
                            pos.offset(((imageObject.getWidth()*96.0) - newWidth)/2,0.0);
            }

        }
        else
        {
            //rendering the image based on the set rectangle
            scaledSize = new Size(imageObject.getWidth() * 96.0, imageObject.getHeight() * 96.0);
        }

        // Non-print modes require a RasterizedDrawingContext, or the cast throws. The position
        // computed above, including the override offset and aspect shift, is replaced by centring
        // on the surface in unscaled units.
        if (mode != DrawMode.Print && mode != DrawMode.Preview)
        {
            RasterizedDrawingContext target = (RasterizedDrawingContext)context;
            // when not printing, center the image on the target surface.
            double trueWidth = target.getWidth() / target.getScaleX();
            double trueHeight = target.getHeight() / target.getScaleY();
            pos = new Point(
                (trueWidth / 2.0) - (scaledSize.getWidth() / 2.0),
                (trueHeight / 2.0) - (scaledSize.getHeight() / 2.0));
        }

        // Gray out objects that will not be printed.
        boolean masked = false;
        // Opacity is pushed only in design mode and popped at the end through masked. Keep the
        // push and pop paired, or later drawing stays half transparent.
        if (mode == DrawMode.Design)
        {
            // when we're dealing with template fields not being printed we must gray them.
            if ((imageObject.canPrint() == false) ||
                (imageObject.isTemplate() && (overrides.getGrayTemplateObjects() != null && overrides.getGrayTemplateObjects().isPresent()) && (overrides.getGrayTemplateObjects().get() == true)))
            {
                context.PushOpacity(.5D);
                masked = true;
            }
        }

        Rect imageRect = new Rect(pos, scaledSize);

        if (dataObject.getRotation() != 0.0)
        {
            // Rotation is about the centre of the final image rectangle.
            Point rotationPoint = imageRect.GetCenter();
            context.PushTransform(new RotateTransform(
                dataObject.getRotation(), 
                rotationPoint.getX(), 
                rotationPoint.getY()));
        }

        // Draw the background fill.
        if (overrides.getDrawTransparentBackground() !=null && overrides.getDrawTransparentBackground().isPresent() && (overrides.getDrawTransparentBackground().get() == true))
        {

            context.DrawRectangle(
                new SolidColorBrush(),
                null,
                imageRect);
        }

        // Override colours take precedence over entity colours; both are passed as ARGB to build
        // the monochrome image.
        Color selectedBackground = imageObject.getBackColor();
        
        if (overrides.getOverrideBackColor()  != null && overrides.getOverrideBackColor().isPresent())
        {
            selectedBackground = overrides.getOverrideBackColor().get();
        }

        Color selectedForeground = imageObject.getForeColor();
        
        if (overrides.getOverrideForeColor() != null && overrides.getOverrideForeColor().isPresent())
        {
            selectedForeground = overrides.getOverrideForeColor().get();
        }
        
        BitmapImage bitmapImage = 
            imageObject.getBitmapImage().GetMonoImage(
            selectedForeground.toArgb(), 
            selectedBackground.toArgb());
            
        // A null mono image draws the placeholder chosen by the overrides; any other placeholder
        // mode draws nothing.
        if(bitmapImage == null)
            {
                //draw a placeholder graphic instead of the missing image
                if(overrides.getImagePlaceholderMode() == ImagePlaceholderMode.DrawImage)
                {
                    //shrink by 1 for the 1 dot width border pen
                    imageRect.setX(imageRect.getX()-1);
                    imageRect.setY(imageRect.getY()-1);
                    imageRect.setWidth(imageRect.getWidth()-1);
                    imageRect.setHeight(imageRect.getHeight()-1);

                    // The larger ratio is used so the placeholder fits inside the rectangle with
                    // its aspect ratio kept. For example, a 200x100 source in a 100x100 rectangle
                    // gives scale 2, size 100x50 and offset (0, 25).
                    double scale = Math.max(
                            overrides.getImagePlaceholderSource().PixelWidth()/imageRect.getWidth(), 
                            overrides.getImagePlaceholderSource().PixelHeight()/imageRect.getHeight());
                
                    Size targetSize = new Size(
                        overrides.getImagePlaceholderSource().PixelWidth()/ scale,
                        overrides.getImagePlaceholderSource().PixelHeight()/scale);

                    Point offset = new Point(
                        (imageRect.getWidth() - targetSize.getWidth())/(double)2,
                        (imageRect.getHeight() - targetSize.getHeight())/(double)2);
                    Rect destRect = new Rect(
                        new Point(
                            imageRect.getX()+offset.getX(),
                            imageRect.getY()+offset.getY()),
                        targetSize);
                    context.DrawImage(overrides.getImagePlaceholderSource(),destRect,mode,false);

                    //draw border after image
                    context.DrawRectangle(
                        new SolidColorBrush(),
                        new Pen(new SolidColorBrush(Colors.GRAY), 1.0D),
                        imageRect);
                }
                else if(overrides.getImagePlaceholderMode() == ImagePlaceholderMode.DrawX)
                {

                    Pen pen = new Pen(new SolidColorBrush(Colors.BLACK), 1.0D);
                    context.DrawLine(pen, imageRect.getTopLeft(), imageRect.getBottomRight());
                    context.DrawLine(pen, imageRect.getBottomLeft(), imageRect.getTopRight());
                    context.DrawRectangle(null, pen, imageRect);
                }

            }
            else
            {
                context.DrawImage(bitmapImage, imageRect, mode, false);
            }

        // draw error box outlining the object
        if ((mode == DrawMode.Design) && (imageObject.isHasError() == true))
        {

            // The error border is drawn only when both the colour and width overrides are present.
            if ((overrides.getOverrideErrorBorderColor() != null) &&
                (overrides.getOverrideErrorBorderColor().isPresent()) &&
                (overrides.getOverrideErrorBorderWidth() != null) &&
                (overrides.getOverrideErrorBorderWidth().isPresent()))
            {
                context.DrawRectangle(
                    null,
                    new Pen(
                        new SolidColorBrush(overrides.getOverrideErrorBorderColor().get()), 
                        overrides.getOverrideErrorBorderWidth().get()),
                    imageRect);
            }
        }

        // restore the rotation pushed above
        if (dataObject.getRotation() != 0.0)
        {
            context.Pop();
        }

        // restore the opacity pushed for grayed objects
        if (masked == true)
        {
            // Pops only the opacity pushed for masking.
            context.Pop();
        }
    }

    
     //Renders a image object.
     
     //@param context the drawing context to receive the rendering.
     //@param dataObject the image object
     //@param mode the current draw mode
    public void Render(DrawingContext context, EntityBase dataObject, DrawMode mode)
    {
        // Default overrides are used when none are supplied.
        Render(context, dataObject, mode, new RenderOverride());
    }

    /** 
     Obtain the rendered measurements for the image.
     
     @param imageObject the image data object.
     @return the measurements.
    */
    public Size Measure(EntityBase imageObject)
    {
        // Uses the same 96-per-inch conversion as CalculateBounds, without the position.
        return new Size(imageObject.getWidth() * 96.0, imageObject.getHeight() * 96.0);
    }

    
     //Calculates how large an object will be when drawn.
     
     //@param dataObject the image object to calculate the size of.
     //@param item not used for image objects.
     //@return the measurements.
    public Size Measure(EntityBase dataObject, Object item)
    {
        return new Size(dataObject.getWidth() * 96.0, dataObject.getHeight() * 96.0);
    }
    
    public Rect CalculateBounds(EntityBase imageObject)
    {
        return CalculateBounds(imageObject, true);
    }
    
}
