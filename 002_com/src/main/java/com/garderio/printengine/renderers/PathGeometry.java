package com.garderio.printengine.renderers;

import com.garderio.printengine.udf.enumerations.FillRule;

/**
 * A geometry made of figures, filled by its fill rule (EvenOdd by default).
 */
public class PathGeometry extends Geometry {
    private PathFigureCollection figures = new PathFigureCollection();
    private FillRule fillRule = FillRule.EvenOdd;

    public PathFigureCollection getFigures() {
        return figures;
    }

    public void setFigures(PathFigureCollection figures) {
        this.figures = figures;
    }

    public FillRule getFillRule() {
        return fillRule;
    }

    public void setFillRule(FillRule fillRule) {
        this.fillRule = fillRule;
    }
}
