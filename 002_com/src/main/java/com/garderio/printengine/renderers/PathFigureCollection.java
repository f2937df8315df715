/*
 * Growing list of path figures. Add rejects null with IllegalArgumentException and bumps a version
 * counter after each accepted figure, so a changed version shows that figures were added.
 */
package com.garderio.printengine.renderers;

import java.util.ArrayList;

public class PathFigureCollection {

    public boolean add(PathFigure pathFigure)
    {
        if (pathFigure != null)
        {
            _collection.add(pathFigure);
            _version++;
            return true;
        }

        throw new IllegalArgumentException();
    }

    public ArrayList<PathFigure> get_collection() {
        return _collection;
    }

    private  final ArrayList<PathFigure> _collection = new ArrayList<>();

    public Integer get_version() {
        return _version;
    }

    private int _version = 0;
}
