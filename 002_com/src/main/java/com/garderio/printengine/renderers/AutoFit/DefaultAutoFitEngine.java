/*
 * Searches for the font size at which a rich text document fills a bounding size, measuring the
 * laid-out text with CommonTextHelper.CalculateTextMetrics after every change. The fitting
 * overloads, including the multi-line one, funnel into one method. That method first records the
 * original run sizes and, for wrapped text, doubles the size while the text still fits. It then
 * narrows a range between a size that fits and one that overflows, using halving, doubling and 5%
 * steps. Sizes are written straight into the document, paragraph and run fonts as the search goes,
 * and the net change is added to the document's stored auto-size delta.
 */
package com.garderio.printengine.renderers.AutoFit;

import android.util.Log;

import com.garderio.printengine.Types.Size;
import com.garderio.printengine.common.TextMetrics;
import com.garderio.printengine.renderers.AutoFitData;
import com.garderio.printengine.renderers.AutoFitResult;
import com.garderio.printengine.renderers.textrendering.CommonTextHelper;
import com.garderio.printengine.udf.Region;
import com.garderio.printengine.udf.UdfFontLightweight;
import com.garderio.printengine.udf.entities.EntityBase;
import com.garderio.printengine.udf.entities.RichTextEntity;
import com.garderio.printengine.udf.enumerations.TextWrapping;
import com.garderio.printengine.udf.richtextdocument.RichTextDocument;
import com.garderio.printengine.udf.richtextdocument.RichTextElement;
import com.garderio.printengine.udf.richtextdocument.RichTextParagraph;
import com.garderio.printengine.udf.richtextdocument.RichTextRun;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * This class handles all of the auto-fit for each entity.
 */
public class DefaultAutoFitEngine extends AutoFitEngine
{
    /**
     * Shared by every instance and every call; it starts at Double.MAX_VALUE and the shown code
     * only ever lowers it, with each size that ApplyFontSize or the scaling path applies. The
     * shrink branch stops once it is at or below the minimum size.
     */
    private static double smallestFontSize = Double.MAX_VALUE;

    /**
     * Set the fontsize for the document
     */
    private static void ApplyFontSize(final RichTextDocument doc, final double size, final double smallestFontSizeArg)
    {
        // base font size on document
        doc.getFont().setSize(size);
        // Every paragraph and every run gets the same size, so size differences between runs are
        // flattened; only the scaling path keeps their proportions.
        for (final RichTextParagraph paragraph : doc.getParagraphs())
        {
            paragraph.getFont().setSize(size);
            for (final RichTextRun run : paragraph.getRuns())
            {
                run.getFont().setSize(size);
            }
        }
        // Records the new size if it is below the value passed in, which callers take from
        // smallestFontSize itself.
        smallestFontSize = Math.min(smallestFontSizeArg, size);
    }

    /**
     * Store fontsizes to use later.
     */
    private static void RememberOriginalFontSizes(final RichTextDocument doc)
    {
        for (final RichTextParagraph paragraph : doc.getParagraphs())
        {
            // Wrapping each paragraph font in a UdfFontLightweight keeps its current size as the
            // original size, which ApplyFontScaleToRichTextElement later scales from.
            paragraph.setFont(UdfFontLightweight.CreateFromUdfFont(paragraph.getFont()));

            for (final RichTextRun run : paragraph.getRuns())
            {
                // Runs without their own font are skipped and get no remembered size.
                if (run.getFont() == null)
                {
                    continue;
                }

                run.setFont(UdfFontLightweight.CreateFromUdfFont(run.getFont()));
            }
        }
    }

    /**
     * perform comparison with a tolerance
     */
    private boolean TheseAreEqual(final double expected, final double actual)
    {

        final DecimalFormat df = new DecimalFormat("###.##########");
        df.setRoundingMode(RoundingMode.CEILING);
        // The difference actual minus expected is rounded up to at most ten decimals and read back
        // before the range check.
        final double dblVal = Double.parseDouble((df.format(actual - expected)));

        // Only a difference from 0 to 0.5 counts as equal, so the check is one-sided: expected 100
        // with actual 100.3 gives 0.3 and is equal, while actual 99.9 gives -0.1 and is not.
        return (dblVal >= 0 && dblVal <= ((double) 1 / (double) 2));
    }

    /**
     * Apply scale to the font size for each element
     */
    private static void ApplyFontScaleWithSmallestFontSize(final RichTextDocument doc, final double scale,
            final double minFontSize, final double smallestFontSizeArg)
    {
        for (final RichTextParagraph paragraph : doc.getParagraphs())
        {
            for (final RichTextRun run : paragraph.getRuns())
            {
                final double smallestFontSizeReturnedFromScaling = ApplyFontScaleToRichTextElement(run, scale,
                        minFontSize);
                // Each run overwrites smallestFontSize with the minimum of the value passed in and
                // that run's new size, so the outcome reflects the passed value and the last run
                // scaled, not a running minimum over all runs.
                smallestFontSize = Math.min(smallestFontSizeArg, smallestFontSizeReturnedFromScaling);
            }

            // A paragraph with no runs is scaled directly, so its own font still follows the
            // search.
            if (paragraph.getRuns().size() == 0)
            {
                ApplyFontScaleToRichTextElement(paragraph, scale, minFontSize);
            }
        }
    }

    /**
     * Find the run with the largest font size
     */
    private static RichTextRun GetRunWithMaxFontSize(final RichTextDocument doc)
    {
        RichTextRun maxRun = null;

        for (final RichTextParagraph paragraph : doc.getParagraphs())
        {
            for (final RichTextRun run : paragraph.getRuns())
            {
                // Strictly greater keeps the first run among equal sizes; the result is null when
                // no paragraph has runs.
                if (maxRun == null || run.getFont().getSize() > maxRun.getFont().getSize())
                {
                    maxRun = run;
                }
            }
        }

        return maxRun;
    }

    /**
     * Apply font scale to an element
     */
    private static double ApplyFontScaleToRichTextElement(final RichTextElement elem, final double scale, double minFontSize)
    {
        // Do not allow the font to go below the minimum font size
        final double newTextSize = Math.max(minFontSize,
                elem.getFont() instanceof UdfFontLightweight
                        ? ((UdfFontLightweight) elem.getFont()).getOriginalSize() * scale
                        : elem.getFont().getSize() * scale);

        // For a UdfFontLightweight the size comes from the remembered original, so repeated calls
        // with different scales do not compound; other fonts scale from their current size.
        // Example: original 12 at scale 0.1 gives 1.2, which is raised to the minimum of about
        // 1.333.
        elem.getFont().setSize(newTextSize);

        return newTextSize;
    }

    public DefaultAutoFitEngine()
    {
        super();
    }

    /**
     * Perform the autofit, sending the args to the returning method.
     */
    @Override
    public AutoFitResult SingleLineAutoFitTextToBounds(final RichTextEntity element, final RichTextDocument document,
            final Size boundsRect)
    {
        // Delegates with wrapping allowed and no fit-to-width.
        return SingleLineAutoFitTextToBounds(element, document, boundsRect, false, false);
    }

    /**
     * Auto fit the text to the bounds
     */
    @Override
    public AutoFitResult SingleLineAutoFitTextToBounds(final RichTextEntity element, final RichTextDocument document,
            final Size boundsRect, final boolean forceNoWrap, final boolean fitToWidth)
    {
        // Passes a maxHeightIncrease of zero.
        return SingleLineAutoFitTextToBounds(element, document, boundsRect, 0, forceNoWrap, fitToWidth);
    }

    /**
     * Auto size text up and down, multiline or single line
     */
    public AutoFitResult SingleLineAutoFitTextToBounds(final RichTextEntity element, final RichTextDocument document,
            final Size boundsRect, final double maxHeightIncrease, final boolean forceNoWrap, final boolean fitToWidth)
    {
        // Margin taken off the bound width when not fitting to width, and also the smallest width
        // at which it is taken off.
        final double OutOfBoundsMaxThreshold = 0.5;
        // Lowest size the scaling path will produce, and the threshold on smallestFontSize at
        // which shrinking stops.
        final double recommendedOrDefaultMinimumFontSize = 1.333333333333333333333333333333333333333333;

        Size boundsRectMinusThreshold;

        final double documentFontSizeUpperBound;

        // The delta the document already carries from earlier fits; it is added back into the
        // delta stored at the end.
        final double documentOriginalFontSize = document.getAutoSizeDoubleDelta();

        final RichTextRun docWithMaxFontSizeRun = GetRunWithMaxFontSize(document);
        // With no runs the document's own font size is the starting point; otherwise the largest
        // run size is, and every scale factor below is taken relative to it.
        if (docWithMaxFontSizeRun == null)
        {
            documentFontSizeUpperBound = document.getFont().getSize();
        }
        else
        {
            documentFontSizeUpperBound = docWithMaxFontSizeRun.getFont().getSize();
        }

        boolean hasBreakCondition = false;

        // newFontSize is the size under test; lowerRange, once set, is the last size that fitted
        // and upperRange the last that overflowed, and the search narrows between them.
        double newFontSize = documentFontSizeUpperBound;
        Double lowerRange = null;
        Double upperRange = null;
        TextMetrics textMetrics = null;
        double newTextHeight;
        double newTextWidth;

        AutoFitResult overflowResult = AutoFitResult.NoChange;

        // Don't autosize if nothing has been added
        if (element.isFixedSize() && element.getParent() != null && "".equals(element.getValue().getText()))
        {
            // Fixed-size, parented entities with empty text that are placeholders or carry a pick
            // list return unchanged before any font is touched.
            if (EntityBase.IsPlaceholder(element) || EntityBase.HasPickList(element))
            {
                return overflowResult;
            }
        }

        // True whenever the element itself does not wrap, whatever forceNoWrap says; it only
        // decides whether growth past the starting size is undone at the end.
        final boolean forceNoTextWrap = element.isWrapText() ? false : true;

        // Find the max bounds width for the wrapped text
        final Double availableTextWrapWidth = element.isWrapText() ? boundsRect.getWidth() : 0;
        // When the element does not wrap, the wrap width starts at 0.
        Double documentTextWrapWidth = availableTextWrapWidth;

        // Leave a small margin unless fitting to the width
        if ((boundsRect.getWidth() > OutOfBoundsMaxThreshold && !fitToWidth))
        {
            // boundsRectMinusThreshold refers to the same Size object as boundsRect, so this
            // narrows boundsRect itself by 0.5 and every later width comparison uses the narrowed
            // width; a bound of 100 becomes 99.5.
            boundsRectMinusThreshold = boundsRect;
            boundsRectMinusThreshold.setWidth(boundsRect.getWidth() - OutOfBoundsMaxThreshold);
        }

        // Do not wrap wider than the bounds
        if (availableTextWrapWidth > boundsRect.getWidth())
        {
            documentTextWrapWidth = boundsRect.getWidth();
        }

        // Must run before any scaling, so that the scaling path works from the sizes on entry
        // rather than compounding earlier steps.
        RememberOriginalFontSizes(document);

        // Wrapping is used only when the element wraps and the caller did not force it off;
        // forcing it off also disables the fast growth phase and the 5% height steps, since both
        // require wrapping.
        final TextWrapping textWrapping = element.isWrapText() && !forceNoWrap ? TextWrapping.WrapWithOverflow
                : TextWrapping.NoWrap;

        try
        {
            // First measurement, at the starting sizes.
            textMetrics = CommonTextHelper.CalculateTextMetrics(null, document, textWrapping, documentTextWrapWidth,
                    false, false);
        }
        catch (final Exception e)
        {
            Log.d(getClass().getName(), "Error calculating text metrics");
        }

        // Upper range is the smallest font size that is too big
        double textHeight = textMetrics.getHeight();
        double textWidth = textMetrics.getWidth();

        // The expand/condense percentage scales the measured width: at 120 a width of 50 is
        // compared as 60, and at 100 it is unchanged. Every width check uses this scaled width.
        double scaledWidth = element.getExpandCondensePercentage() * textWidth / 100; // adjust
                                                                                      // width
                                                                                      // for
                                                                                      // expansion/condensing

        // With wrapping on, grow the text quickly while it still fits the
        // bounds.
        if (textWrapping != TextWrapping.NoWrap)
        {
            // Width counts as fitting when the scaled width is at most 0.5 over the bound, as
            // TheseAreEqual allows.
            final boolean textFitsWidth = TheseAreEqual(scaledWidth, boundsRect.getWidth());
            // More than 1.5 units of spare height means the text could still grow.
            final boolean textOutOfVerticalBoundsButCouldIncrease = (boundsRect.getHeight() - textHeight) > 1.5D;

            final boolean textFitsHeight = TheseAreEqual(textHeight, boundsRect.getHeight());

            // Doubling is skipped when the height already fits, or when the width fits and there
            // is no spare height.
            if (!(textFitsWidth && !textOutOfVerticalBoundsButCouldIncrease) && !textFitsHeight)
            {
                double testFontSize = documentFontSizeUpperBound;

                // Double the font size until the text no longer fits
                while (textHeight < boundsRect.getHeight() &&
                        scaledWidth <= boundsRect.getWidth())
                {
                    // the last font size that still fitted
                    lowerRange = testFontSize;

                    // Example: starting at 10, if 20 fits and 40 overflows, the loop ends with
                    // lowerRange 20 and testFontSize 40.
                    testFontSize *= 2;

                    // Sizes are applied uniformly here, so all runs take the same size.
                    ApplyFontSize(document, testFontSize, smallestFontSize);

                    try
                    {
                        textMetrics = CommonTextHelper.CalculateTextMetrics(null, document, textWrapping,
                                documentTextWrapWidth, false, false);
                    }
                    catch (final Exception e)
                    {
                        // A failed measurement is only logged, and the metrics from the previous
                        // size are read again.
                        Log.d(getClass().getName(), "Error calculating text metrics");
                    }

                    textHeight = textMetrics.getHeight();
                    textWidth = textMetrics.getWidth();

                    scaledWidth = element.getExpandCondensePercentage() * textWidth / 100; // scale
                                                                                           // width
                                                                                           // for
                                                                                           // expansion/condensing
                }

                // The search continues from the first size that overflowed, or from the starting
                // size if the loop did not run.
                newFontSize = testFontSize;
            }
        }

        // Each pass reads the current metrics, takes exactly one branch that either stops or
        // changes the size and re-measures, then checks for convergence.
        while (hasBreakCondition == false)
        {

            textWidth = textMetrics.getWidth();
            textHeight = textMetrics.getHeight();

            scaledWidth = element.getExpandCondensePercentage() * textWidth / 100; // scale
                                                                                   // width
                                                                                   // for
                                                                                   // expansion/condensing

            // If the scaled width equals the required width AND if the
            // text
            // height equals the boundsRect.Height exactly, then the text
            // is autosized exactly
            if (TheseAreEqual(scaledWidth, boundsRect.getWidth()) &&
                    TheseAreEqual(textHeight, boundsRect.getHeight()))
            {
                hasBreakCondition = true;
            }
            // If the width is equal but the height is still not large
            // enough increase the font size.
            else if (TheseAreEqual(scaledWidth, boundsRect.getWidth()) &&
                    textHeight < boundsRect.getHeight())
            {
                // Height growth is allowed only with wrapping and more than 1.5 units of spare
                // height.
                final double heightCreditLeft = boundsRect.getHeight() - textMetrics.getHeight();
                final boolean couldStillIncreaseHeight = textWrapping != TextWrapping.NoWrap &&
                        heightCreditLeft > 1.5D;

                if (!couldStillIncreaseHeight)
                {
                    hasBreakCondition = true;
                }
                else
                {
                    lowerRange = newFontSize;

                    // Grows by 5% but not past the midpoint to upperRange: at 20 with upperRange
                    // 21, 21 against 20.5 gives 20.5.
                    final double newFontSizeIncrease = .05D * newFontSize;
                    final double increasedFontSize;
                    if (upperRange != null)
                    {
                        increasedFontSize = Math.min(newFontSize + newFontSizeIncrease,
                                (upperRange + newFontSize) * 0.5D);
                    }
                    else
                    {
                        increasedFontSize = newFontSize + newFontSizeIncrease;
                    }

                    ApplyFontSize(document, increasedFontSize, smallestFontSize);
                    try
                    {
                        textMetrics = CommonTextHelper.CalculateTextMetrics(null, document, textWrapping,
                                documentTextWrapWidth, false, false);
                    }
                    catch (final Exception e)
                    {
                        Log.d(getClass().getName(), "Error calculating text metrics");
                    }

                    newTextHeight = textMetrics.getHeight();
                    newTextWidth = textMetrics.getWidth();

                    final double newScaledWidth = element.getExpandCondensePercentage() * newTextWidth / 100; // adjust
                                                                                                              // width
                                                                                                              // for
                                                                                                              // expansion/condensing

                    textHeight = newTextHeight;
                    scaledWidth = newScaledWidth;

                    // If the text no longer fits, keep the previous font size
                    if (newTextHeight >= boundsRect.getHeight() ||
                            newScaledWidth >= boundsRect.getWidth())
                    {
                        // The document now holds increasedFontSize, while newFontSize keeps the
                        // previous size.
                        hasBreakCondition = true;
                    }
                    else
                    {
                        newFontSize = increasedFontSize;
                    }
                }
            }
            // If the scaledWidth is less than the required width and the
            // text height matches boundsRect.Height, the text fits
            else if (scaledWidth < boundsRect.getWidth() &&
                    TheseAreEqual(textHeight, boundsRect.getHeight()))
            {
                // Height fits within 0.5 and the width has room, so the search stops.
                hasBreakCondition = true;
            }
            // Both dimensions still have room, so increase the font size
            else if (scaledWidth < boundsRect.getWidth() &&
                    textHeight < boundsRect.getHeight())
            {
                // The next size is the midpoint toward upperRange if one is known, otherwise
                // double the current size.
                lowerRange = newFontSize;

                if (upperRange != null)
                {
                    newFontSize = (upperRange + newFontSize) * 0.5D;
                }
                else
                {
                    newFontSize *= 2.0D;
                }

                // Scaling relative to the starting largest size from the remembered originals
                // keeps run proportions: originals 12 and 6, starting size 12 and newFontSize 18
                // give 18 and 9, and no size falls below the minimum.
                ApplyFontScaleWithSmallestFontSize(document, newFontSize / documentFontSizeUpperBound,
                        recommendedOrDefaultMinimumFontSize, smallestFontSize);

                try
                {
                    textMetrics = CommonTextHelper.CalculateTextMetrics(null, document, textWrapping,
                            documentTextWrapWidth, false, false);
                }
                catch (final Exception e)
                {
                    Log.d(getClass().getName(), "Error calculating text metrics");
                }
            }
            else if (fitToWidth && scaledWidth > boundsRect.getWidth() && TheseAreEqual(textHeight, boundsRect.getHeight()))
            {
                // In fit-to-width mode, an overflowing width is accepted once the height fits.
                hasBreakCondition = true;
            }
            else if (fitToWidth && scaledWidth > boundsRect.getWidth() && textHeight < boundsRect.getHeight())
            {
                lowerRange = newFontSize;

                if (upperRange != null)
                {
                    newFontSize = (upperRange + newFontSize) * 0.5D;
                }
                else
                {
                    newFontSize *= 2.0D;
                }

                // Unlike the branch where both dimensions have room, this step sets every run to
                // the same size.
                ApplyFontSize(document, newFontSize, smallestFontSize);

                try
                {
                    textMetrics = CommonTextHelper.CalculateTextMetrics(null, document, textWrapping,
                            documentTextWrapWidth, false, false);
                }
                catch (final Exception e)
                {
                    Log.d(getClass().getName(), "Error calculating text metrics");
                }
            }
            // The text must be larger than the boundary
            else
            {
                // If the text height or scaledWidth is too large,
                // scale the font down
                upperRange = newFontSize;

                // The current size overflowed, so it became upperRange and the next try is the
                // midpoint down to lowerRange, or half the size if none: 40 with lowerRange 20
                // gives 30.
                final double reducedFontSize;
                if (lowerRange != null)
                {
                    reducedFontSize = (newFontSize + lowerRange) * 0.5D;
                }
                else
                {
                    reducedFontSize = newFontSize * 0.5D;
                }

                ApplyFontSize(document, reducedFontSize, smallestFontSize);

                try
                {
                    textMetrics = CommonTextHelper.CalculateTextMetrics(null, document, textWrapping,
                            documentTextWrapWidth, false, false);
                }
                catch (final Exception e)
                {
                    Log.d(getClass().getName(), "Error calculating text metrics");
                }

                // After the apply, smallestFontSize is at most reducedFontSize; at or below the
                // minimum the search stops without adopting the reduced size.
                if (smallestFontSize <= recommendedOrDefaultMinimumFontSize)
                {
                    hasBreakCondition = true;
                }
                else
                {
                    newFontSize = reducedFontSize;
                }
            }

            if (hasBreakCondition == false)
            {
                // The checks below read the text as measured at the size just applied.
                scaledWidth = element.getExpandCondensePercentage() * textMetrics.getWidth() / 100;
                // Metrics are re-read because the branch may have just re-measured.
                textHeight = textMetrics.getHeight();

                // Converged when the range is under 0.01 wide: the search stops if the text fits,
                // and otherwise widens the range downward.
                if (lowerRange != null && upperRange != null &&
                        Math.abs(lowerRange - upperRange) < 0.01d)
                {
                    if (scaledWidth > boundsRect.getWidth() || textHeight > boundsRect.getHeight())
                    {
                        // Widen the lower range to get out of the accuracy
                        // loop while the text still does not fit
                        if (newFontSize > 0.75f)
                        {
                            upperRange = newFontSize;
                            // Example: lowerRange 10.004, upperRange 10.01 and newFontSize 10.007
                            // become upperRange 10.007, lowerRange 9.254 and a new size of 9.6305.
                            lowerRange = lowerRange - 0.75D;

                            newFontSize = (upperRange + lowerRange) * 0.5D;
                            ApplyFontSize(document, newFontSize, smallestFontSize);
                            try
                            {
                                textMetrics = CommonTextHelper.CalculateTextMetrics(null, document, textWrapping,
                                        documentTextWrapWidth, false, false);
                            }
                            catch (final Exception e)
                            {
                                Log.d(getClass().getName(), "Error calculating text metrics");
                            }
                        }
                    }
                    else
                    {
                        // Converged and within the bounds, so the current size is kept.
                        hasBreakCondition = true;
                    }
                }
                else if (newFontSize < 0.19999999999999998D)
                {
                    // Stop as the font is as small as it should be
                    hasBreakCondition = true;
                }
            }
        }

        // Text that does not wrap is never enlarged
        if (forceNoTextWrap && newFontSize > documentFontSizeUpperBound)
        {
            // Compared against the starting largest size, so shrinking below it is kept.
            overflowResult = AutoFitResult.NoChange;
            newFontSize = documentFontSizeUpperBound;
            // The search above may already have enlarged the document, so its size is put back.
            ApplyFontSize(document, newFontSize, smallestFontSize);
        }

        // Nothing is stored when the size ends where it started.
        if (newFontSize != documentFontSizeUpperBound)
        {
            ApplyFontSize(document, newFontSize, smallestFontSize);

            // The stored delta accumulates: starting size 10, final size 14 and an earlier delta
            // of 2 give 6.
            final double newAutoSizeValue = newFontSize - documentFontSizeUpperBound + documentOriginalFontSize;

            // Deltas smaller than 0.001 in magnitude are stored as exactly 0.
            final double delta = Math.abs(newAutoSizeValue) < 0.001 ? 0 : newAutoSizeValue;
            document.setAutoSizeDoubleDelta(delta);
        }

        document.getAutoSizeDoubleDelta();

        // Every path shown returns NoChange; the fit is carried by the document's fonts and delta.
        return overflowResult;
    }

    @Override
    public AutoFitResult MultiLineAutoFitTextToBounds(final RichTextEntity element, final RichTextDocument document,
            final Size boundsRect)
    {
        // Uses the same search with wrapping allowed; no separate multi-line handling applies.
        return SingleLineAutoFitTextToBounds(element, document, boundsRect, false, false);

    }

    @Override
    public AutoFitResult AutoSizeRichTextEntity(final Region zone, final EntityBase entity, final int index, final List<ZoneItem> zoneEntities,
            final Map<String, List<AutoFitData>> autoSizeCoupledTextZones)
    {
        return null;
    }

    @Override
    public AutoFitResult AutoSizeFixedRichTextEntity(final Region zone, final EntityBase entity, final int index,
            final Map<String, List<AutoFitData>> autoSizeCoupledTextZones)
    {
        return null;
    }
}
