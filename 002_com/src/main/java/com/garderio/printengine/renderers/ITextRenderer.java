package com.garderio.printengine.renderers;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.Types.Thickness;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.textrendering.CommonTextHelper;
import com.garderio.printengine.udf.databinding.serializeddata.stringarithmetic.InvalidArgumentException;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.EntityWithDynamicProperties;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.TextWrapping;

import java.util.Collection;
import java.util.Map;

/** 
 Base for all rendering of text objects.
*/
public abstract class ITextRenderer extends IRenderer
{
    /** 
     Calculate how much whitespace exists around the given object.
     
     @param textObject an object to calculate the whitespace of.
     @param allowTemplates indicate if template values should be used in place of binding.
     @return the amount of whitespace around the object in Thickness units.
    */
    public static Thickness CalculateWhitespace(EntityBase textObject, boolean allowTemplates)
    {
        // Left and right margins are always returned as the entity reports them; only the top and
        // bottom can change below.
        Thickness result;
        // The cast runs before the null check, so an argument that is not a RichTextEntity throws
        // ClassCastException; only null reaches the InvalidArgumentException branch.
        RichTextEntity currentObject = (RichTextEntity)textObject;
        if (currentObject != null)
        {
            result = currentObject.getMargins();

            // If the object is set to trim the vertical margins, the whitespace around the text
            // is measured and removed from the top and bottom margins.
            if (currentObject.isTrimVerticalMargins())
            {
                RichTextEntity textObjectToMeasure = currentObject;
                TextWrapping wrapping;
                // The wrapping mode passed to the measurement follows the entity's wrap flag, so
                // the measured whitespace matches how the text is laid out.
                if (currentObject.isWrapText())
                {
                    wrapping = TextWrapping.Wrap;
                }
                else
                {
                    wrapping = TextWrapping.NoWrap;
                }

                // allows the use of template values instead of the field bodies
                if (allowTemplates && currentObject.isTemplate())
                {
                    // Reached only when templates are allowed and the entity is a template; with
                    // no template entity, the entity's own text is measured.
                    EntityBase templateObject = currentObject.getTemplateEntity();
                    if (null != templateObject)
                    {
                        RichTextEntity typedTemplateObject = (RichTextEntity)templateObject;
                        // replaces the previous text with the template text
                        textObjectToMeasure = typedTemplateObject.clone();

                        // If the template lacks this key, the measured text is whatever the
                        // template entity already holds.
                        String templateValueKey = "TemplateValueText";
                        if (typedTemplateObject.containsStringPropertyKey(templateValueKey))
                        {
                            String templateValue = ((EntityWithDynamicProperties)typedTemplateObject).getStringProperty(templateValueKey);
                            textObjectToMeasure.getValue().setText(templateValue);
                        }
                    }
                }

                TextMetrics metrics = null;

                // Any exception is printed and swallowed, which leaves metrics null and the
                // margins untouched.
                try
                {
                    metrics = CommonTextHelper.CalculateTextMetrics(
                        textObjectToMeasure.getValue(), 
                        wrapping, 
                        null, 
                        true);
                }
                catch (Exception e)
                {
                   System.out.println(e.getMessage());
                }

                // if the text cannot be measured, the margins are left unchanged
                if (metrics != null)
                {
                    // Whitespace is subtracted from the margin. For example, a top margin of 10
                    // with a top whitespace of 4 gives 6. Whitespace larger than the margin gives
                    // a negative value, which is not clamped.
                    result.setTop(result.getTop() - metrics.getTopWhitespace());
                    result.setBottom(result.getBottom() - metrics.getBottomWhitespace());
                }
            }
        }
        else
        {
            throw new InvalidArgumentException("textObject", "textObject cannot be null.");
        }
        return result;
    }

    /**
     Calculates the maximum dimensions in dots of a given text object based on the given bounding
     box size.

     @param myself the current renderer.
     @param textObject the object to calculate the size of.
     @param boundingBoxSize the size of the bounding box to contain the text.
     @return the maximum size of the text in dots.
    */
    public static Size CalculateMultilineRestrictedSize(ITextRenderer myself, RichTextEntity textObject, Size boundingBoxSize)
    {
        Size result;
        if (textObject != null)
        {
            // The result starts as the bounding box, so an object without wrapping always gets the
            // bounding box back unchanged.
            result = new Size(boundingBoxSize.getWidth(), boundingBoxSize.getHeight());
            if (textObject.isWrapText())
            {
                // Object width and height are in inches and are converted to dots to match the
                // units of boundingBoxSize.
                Size currentSize = new Size(
                    ExtensionMethods.InchesToDots(textObject.getWidth()),
                    ExtensionMethods.InchesToDots(textObject.getHeight()));

                // when a wrapped field can auto size vertically, the height follows the height
                // of the text within the auto size limits.
                if (textObject.canVerticallyAutoSizeWithWrap())
                {
                    double extendedHeightRestriction = ExtensionMethods.InchesToDots(
                        textObject.getMaxAutoSizeDoubleHeightWithWrap());
                    double originalHeightRestriction = ExtensionMethods.InchesToDots(
                        textObject.getMinAutoSizeDoubleHeightWithWrap());

                    // limit a grown height to extendedHeightRestriction.
                    double potentialHeight = boundingBoxSize.getHeight();
                    // Example with a current height of 100 dots, min 80 and max 200: a box of 300
                    // gives 200, a box of 50 gives 80, and a box of 100 stays 100. Width always
                    // comes from the object, never from the box.
                    if (potentialHeight > currentSize.getHeight())
                    {
                        potentialHeight = Math.min(potentialHeight, extendedHeightRestriction);
                    }
                    // keep a shrunk height at least at originalHeightRestriction.
                    else if (potentialHeight < currentSize.getHeight())
                    {
                        potentialHeight = Math.max(potentialHeight, originalHeightRestriction);
                    }
                    result = new Size(currentSize.getWidth(), potentialHeight);
                }
                else
                {
                    // when the object cannot auto size, restrict both the width and height of the 
                    // text to prevent it from exceeding the size of the object.
                    result = new Size(currentSize.getWidth(), currentSize.getHeight());
                }
            }
        }
        else
        {
            throw new InvalidArgumentException("textObject", "textObject cannot be null.");
        }
        return result;
    }

    /**
     Calculates the whitespace around the given text object.

     @param textObject the object to calculate the whitespace of.
     @return the whitespace around the object.
    */
    public abstract Thickness CalculateWhitespace(EntityBase textObject);

    public abstract AutoFitResult AutoFitTextToBounds(EntityBase textObject, Size boundingBox);

    public abstract AutoFitResult AutoFitTextToBounds(EntityBase textObject, Size maximumSize, Map<String, Collection<AutoFitData>> mappings);

    /**
     Measures the space required to draw an object, including the whitespace around the text.

     @param dataObject the object to measure.
     @param isTemplate true to adjust the measurement to the template value.
     @return returns the size of the object.
    */
    public Size MeasureWithMargins(EntityBase dataObject, boolean isTemplate)
    {
        Size drawSize = Measure(dataObject);

        // add the whitespace around the text to the height.
        Thickness whitespace = CalculateWhitespace(dataObject, false);
        // The text height plus the trimmed top and bottom margins gives the full drawn height.
        drawSize.setHeight(
            drawSize.getHeight() 
            + whitespace.getBottom()
            + whitespace.getTop());

        if (isTemplate == true)
        {
            // set the content of a copy of the object to the template value
            RichTextEntity templatedObject = ((RichTextEntity) dataObject).clone();
            // Defaults to empty text when the template has no TemplateValueText. getTemplateEntity
            // must be non-null whenever isTemplate is true, or this throws NullPointerException.
            String templateValue = "";
            if (((RichTextEntity)dataObject.getTemplateEntity()).containsStringPropertyKey("TemplateValueText"))
            {
                templateValue = ((RichTextEntity)dataObject.getTemplateEntity()).getStringProperty("TemplateValueText");
            }
            templatedObject.getValue().setText(templateValue);

            Size templatedDrawSize = Measure(templatedObject);
            Thickness templatedObjectWhitespace = CalculateWhitespace(templatedObject, false);
            templatedDrawSize.setHeight(
                templatedDrawSize.getHeight()
                + templatedObjectWhitespace.getBottom()
                + templatedObjectWhitespace.getTop());

            // generate the size of the template object to use in comparison 
            RichTextEntity templateObject = ((RichTextEntity) dataObject.getTemplateEntity()).clone();
            templateObject.getValue().setText(templateValue);
            Size templateDrawSize = Measure(templateObject);
            Thickness templateObjectWhitespace =
                CalculateWhitespace(templateObject, false);
            templateDrawSize.setHeight(
                templateDrawSize.getHeight()
                + templateObjectWhitespace.getBottom()
                + templateObjectWhitespace.getTop());

            // Centre the template value along the Y axis by calculating the difference between
            // (a. top of template & top of object) (b. bottom of template & bottom of object)
            double topDifference = (templateDrawSize.getHeight() / 2) - (templatedDrawSize.getHeight() / 2);
            // Example with a template height of 40, a templated height of 20 and a drawSize of 30:
            // top = 20 - 10 = 10, bottom = 20 - (30 - 10) = 0, so the height grows by 10 + 0 =
            // 10 to 40.
            double bottomDifference = (templateDrawSize.getHeight() / 2) - (drawSize.getHeight() - (templatedDrawSize.getHeight() / 2));

            // Negative differences are clamped to 0 so that only positive overhangs add height.
            if (topDifference < 0)
            {
                topDifference = 0;
            }
            if (bottomDifference < 0)
            {
                bottomDifference = 0;
            }
            drawSize.setHeight(drawSize.getHeight() + topDifference + bottomDifference);
        }
        return drawSize;
    }
}
