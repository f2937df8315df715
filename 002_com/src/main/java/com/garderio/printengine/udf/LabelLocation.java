/*
 * Maps between a label's sequence number and its zero-based column and row on a page grid. The
 * grid is filled row by row (HORIZONTAL) or column by column (VERTICAL), starting from any of the
 * four corners. getLabelLocation turns a number into a LabelPosition, and getLabelNbr turns a
 * position back into a number; both mirror whichever axis lies on the far side from the start
 * corner. getNormalizedLabelNumber chains the two to renumber a label from processing order into
 * top-left, row-by-row order within its page or stack, and getLabelNumberFromNormalized runs that
 * chain the other way. Overloads without a start corner use TopLeft.
 */
package com.garderio.printengine.udf;

import com.garderio.printengine.udf.enumerations.LabelProcessingDirection;
import com.garderio.printengine.udf.enumerations.StartLabelPos;

public class LabelLocation
{
//#region Static label methods

	/*
	 * Returns the col and row position of labelNumber for printing.
	 */
	public static void getLabelLocation(LabelPosition p, int labelNumber, int horzLabelQty, int vertLabelQty, LabelProcessingDirection processingDirection)
	{
		getLabelLocation(p, labelNumber, horzLabelQty, vertLabelQty, StartLabelPos.TopLeft, processingDirection);
	}

	/*
	 * Returns the col and row position of labelNumber for printing.
	 */
	public static void getLabelLocation(LabelPosition p, int labelNumber, int horzLabelQty, int vertLabelQty, StartLabelPos startLabelPos, LabelProcessingDirection processingDirection)
	{
		// Resetting both coordinates first means an axis whose quantity is 1 stays at 0, and a 1x1
		// grid, or quantities of 0 or less, yields (0,0) whatever labelNumber is.
		p.setHorzLabelPosition(0);
		p.setVertLabelPosition(0);

		// On a full grid the filling axis takes labelNumber modulo its quantity and the other axis
		// takes the quotient, so labelNumber is expected to be below horzLabelQty * vertLabelQty
		// or the quotient runs past the grid.
		if (horzLabelQty > 1 && vertLabelQty > 1)
		{
			if (processingDirection == LabelProcessingDirection.VERTICAL)
			{
				if (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight)
				{
					// Bottom starts mirror the row: with vertLabelQty 2, label 0 lands on row 1
					// and label 1 on row 0.
					p.setVertLabelPosition(vertLabelQty - (labelNumber % vertLabelQty) - 1);
				}
				else
				{
					p.setVertLabelPosition(labelNumber % vertLabelQty);
				}

				if (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight)
				{
					p.setHorzLabelPosition(horzLabelQty - (labelNumber / vertLabelQty) - 1);
				}
				else
				{
					// Example with 3 columns and 2 rows, TopLeft, label 4: row 4 % 2 = 0, column 4
					// / 2 = 2; with TopRight the column becomes 3 - 2 - 1 = 0.
					p.setHorzLabelPosition(labelNumber / vertLabelQty);
				}
			}
			else // Horizontal printing
			{
				if (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight)
				{
					p.setHorzLabelPosition(horzLabelQty - (labelNumber % horzLabelQty) - 1);
				}
				else
				{
					// Example with 3 columns and 2 rows, TopLeft, label 4: column 4 % 3 = 1, row 4
					// / 3 = 1; BottomRight keeps column 1 and mirrors the row to 0.
					p.setHorzLabelPosition(labelNumber % horzLabelQty);
				}

				if (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight)
				{
					p.setVertLabelPosition(vertLabelQty - (labelNumber / horzLabelQty) - 1);
				}
				else
				{
					p.setVertLabelPosition(labelNumber / horzLabelQty);
				}
			}
		}
		else if (horzLabelQty > 1)  // Only one row, normal linear horizontal progression
		{
			// With a single row the number is the column directly, with no modulo, so it must be
			// below horzLabelQty.
			if (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight)
			{
				p.setHorzLabelPosition(horzLabelQty - labelNumber - 1);
			}
			else
			{
				p.setHorzLabelPosition(labelNumber);
			}
		}
		else if (vertLabelQty > 1)  // Only one column, normal linear vertical progression
		{
			// With a single column the number is the row directly, so it must be below
			// vertLabelQty.
			if (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight)
			{
				p.setVertLabelPosition(vertLabelQty - labelNumber - 1);
			}
			else
			{
				p.setVertLabelPosition(labelNumber);
			}
		}
	}

	/*
	 * Returns the label number based on the position of the label
	 * on a spool of labels.  This algorithm assumes the first label
	 * is at top, left.
	 */
	public static int getLabelNbr(LabelPosition p, int horzLabelQty, int vertLabelQty, LabelProcessingDirection processingDirection)
	{
		return getLabelNbr(p, horzLabelQty, vertLabelQty, StartLabelPos.TopLeft, processingDirection);
	}

	/*
	 * Returns the label number based on the position of the label
	 * on a spool of labels.
	 */
	public static int getLabelNbr(LabelPosition p, int horzLabelQty, int vertLabelQty, StartLabelPos startLabelPos, LabelProcessingDirection processingDirection)
	{
		int labelNbr = 0;

		// Working copies, so mirroring never writes back into p.
		int horzLabelPos = p.getHorzLabelPosition();
		int vertLabelPos = p.getVertLabelPosition();

		// Mirroring is undone first, then the position is linearized column-major (column *
		// vertLabelQty + row) for VERTICAL or row-major otherwise; 3x2, VERTICAL TopLeft, column 2
		// row 0 gives 4, inverting getLabelLocation.
		if (processingDirection == LabelProcessingDirection.VERTICAL)
		{
			if (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight)
			{
				vertLabelPos = vertLabelQty - p.getVertLabelPosition() - 1;
			}

			if (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight)
			{
				horzLabelPos = horzLabelQty - p.getHorzLabelPosition() - 1;
			}

			labelNbr = (horzLabelPos * vertLabelQty) + vertLabelPos;
		}
		else
		{
			if (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight)
			{
				horzLabelPos = horzLabelQty - p.getHorzLabelPosition() - 1;
			}

			if (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight)
			{
				vertLabelPos = vertLabelQty - p.getVertLabelPosition() - 1;
			}

			labelNbr = (vertLabelPos * horzLabelQty) + horzLabelPos;
		}

		return labelNbr;
	}

	/*
	 * Returns the label number based on the position of the label
	 * on a spool of labels.
	 */
	public static int getLabelNbr(int horzLabelPos, int vertLabelPos, int horzLabelQty, int vertLabelQty, StartLabelPos startLabelPos, LabelProcessingDirection processingDirection)
	{
		int labelNbr = 0;

		// Same arithmetic as the LabelPosition overload, applied to the passed coordinates;
		// reassigning the parameters leaves the caller's values untouched.
		if (processingDirection == LabelProcessingDirection.VERTICAL)
		{
			if (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight)
			{
				vertLabelPos = vertLabelQty - vertLabelPos - 1;
			}

			if (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight)
			{
				horzLabelPos = horzLabelQty - horzLabelPos - 1;
			}

			labelNbr = (horzLabelPos * vertLabelQty) + vertLabelPos;
		}
		else
		{
			if (startLabelPos == StartLabelPos.TopRight || startLabelPos == StartLabelPos.BottomRight)
			{
				horzLabelPos = horzLabelQty - horzLabelPos - 1;
			}

			if (startLabelPos == StartLabelPos.BottomLeft || startLabelPos == StartLabelPos.BottomRight)
			{
				vertLabelPos = vertLabelQty - vertLabelPos - 1;
			}

			labelNbr = (vertLabelPos * horzLabelQty) + horzLabelPos;
		}

		return labelNbr;
	}

	/*
	 * Translates a desired label number to an actual labrep position
	 * based on the regions properties.
	 */
	public static int getNormalizedLabelNumber(Region region, LabelProcessingDirection processingDirection, int labelNbr, int stackingQty, int adjustLabelQty)
	{
		return getNormalizedLabelNumber(region, processingDirection, StartLabelPos.TopLeft, labelNbr, stackingQty, adjustLabelQty);
	}

	public static int getNormalizedLabelNumber(Region region, LabelProcessingDirection processingDirection, StartLabelPos startLabelPos, int labelNbr, int stackingQty, int adjustLabelQty)
	{
		int verticalAdjustment = 0;

		// An adjustLabelQty of 0 skips this step, which also stops getVerticalAdjustment's own
		// call back into this method from recursing further.
		if (adjustLabelQty != 0)
		{
			verticalAdjustment = getVerticalAdjustment(region, processingDirection, startLabelPos, stackingQty, adjustLabelQty);
		}

		// If this is a simple horizontal/top left processing we don't have anything else to do.
		if (processingDirection != LabelProcessingDirection.HORIZONTAL || startLabelPos != StartLabelPos.TopLeft || stackingQty > 1)
		{
			// Stacking swaps the page grid for horizontalQty columns by stackingQty rows;
			// stackLabelsPerPg is used as a divisor, so it must be positive.
			int verticalQty      = region.getPageProperties().getVerticalQty();
			int stackLabelsPerPg = region.getPageProperties().getLabelsPerPage();

			if (stackingQty > 1)
			{
				stackLabelsPerPg = region.getPageProperties().getHorizontalQty() * stackingQty;
				verticalQty = stackingQty;
			}

			LabelPosition colRow = new LabelPosition();

			// verticalAdjustment is taken off the number before locating and then added to the row
			// rather than the number, shifting the placement down by that many rows.
			int adjustedLabelNbr = labelNbr - verticalAdjustment;

			LabelLocation.getLabelLocation(colRow, adjustedLabelNbr % stackLabelsPerPg, region.getPageProperties().getHorizontalQty(), verticalQty, startLabelPos, processingDirection);
			colRow.setVertLabelPosition(colRow.getVertLabelPosition() + verticalAdjustment);

			int stackLblNbr = LabelLocation.getLabelNbr(colRow, region.getPageProperties().getHorizontalQty(), verticalQty, StartLabelPos.TopLeft, LabelProcessingDirection.HORIZONTAL);

			// Page base plus in-page index: for a 3x2 page, VERTICAL TopLeft, label 7, 7 % 6 = 1
			// is row 1 column 0, row-major index 3, plus base (7 / 6) * 6 = 6 gives 9.
			labelNbr = ((adjustedLabelNbr / stackLabelsPerPg) * stackLabelsPerPg) + stackLblNbr;
		}

		return labelNbr;
	}

	public static int GetLabelNumberFromNormalized(Region region, LabelProcessingDirection processingDirection, int labelNbr, int stackingQty)
	{
		return getLabelNumberFromNormalized(region, processingDirection, StartLabelPos.TopLeft, labelNbr, stackingQty);
	}

	public static int getLabelNumberFromNormalized(Region region, LabelProcessingDirection processingDirection, StartLabelPos startLabelPos, int labelNbr, int stackingQty)
	{
		int actLabelNbr = labelNbr;

		// If this is a simple horizontal/top left processing we don't have anything else to do.
		if (processingDirection != LabelProcessingDirection.HORIZONTAL || startLabelPos != StartLabelPos.TopLeft || stackingQty > 1) 
		{
			int verticalQty = region.getPageProperties().getVerticalQty();
			int stackLabelsPerPg = region.getPageProperties().getLabelsPerPage();

			if (stackingQty > 1)
			{
				stackLabelsPerPg = region.getPageProperties().getHorizontalQty() * stackingQty;
				verticalQty = stackingQty;
			}

			LabelPosition colRow = new LabelPosition();

			// labelNbr is read as row-major top-left, then relinearized with the requested corner
			// and direction, with no vertical adjustment; on a 3x2 VERTICAL TopLeft page, 9 % 6 =
			// 3 is row 1 column 0, giving 0 * 2 + 1 = 1, plus base 6 gives 7.
			LabelLocation.getLabelLocation(colRow, labelNbr % stackLabelsPerPg, region.getPageProperties().getHorizontalQty(), verticalQty, StartLabelPos.TopLeft, LabelProcessingDirection.HORIZONTAL);

			int stackLblNbr = LabelLocation.getLabelNbr(colRow, region.getPageProperties().getHorizontalQty(), verticalQty, startLabelPos, processingDirection);

			actLabelNbr = ((labelNbr / stackLabelsPerPg) * stackLabelsPerPg) + stackLblNbr;
		}

		return actLabelNbr;
	}

//#endregion

//#region private functions

	private static int getVerticalAdjustment(Region region, LabelProcessingDirection processingDirection, StartLabelPos startLabelPos, int stackingQty, int labelNbr)
	{
		int adjustment            = 0;

		// Only VERTICAL yields a shift: labelNbr (the caller's adjustLabelQty) is reduced modulo
		// horizontalQty * stackingQty, so stackingQty must be at least 1, normalized with no
		// adjustment, and divided by the column count to give whole rows; with 3 columns,
		// stackingQty 2, TopLeft, adjust 1, this normalizes to 3 and 3 / 3 = 1 row.
		if (processingDirection == LabelProcessingDirection.VERTICAL)
		{
			// Convert to horizontal label position
			adjustment = getNormalizedLabelNumber(region, processingDirection, startLabelPos, labelNbr % (region.getPageProperties().getHorizontalQty() * stackingQty), stackingQty, 0);

			// After converting to a horizontal position, divide by the number of columns
			// to get the vertical movement
			adjustment /= region.getPageProperties().getHorizontalQty();
		}

		return adjustment;
	}
//#endregion
}
