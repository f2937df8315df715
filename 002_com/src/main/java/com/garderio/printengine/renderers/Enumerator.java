/*
 * Walks a PathFigureCollection's backing list in order and records the collection's version at
 * construction; any later version change stops iteration. index starts at -1 before the first
 * element and rises by one with each next(). On a version mismatch, next() and Current() print a
 * caught exception's message and return null instead of throwing, and Reset() leaves the index
 * unchanged. The type parameter named PathFigure hides the class of that name, hence the fully
 * qualified references.
 */
package com.garderio.printengine.renderers;

import java.util.ArrayList;
import java.util.Iterator;

class Enumerator<PathFigure> implements Iterator<PathFigure> {

    private final PathFigureCollection list;
    private int index;
    private final Integer version;
    private com.garderio.printengine.renderers.PathFigure current;

    public Enumerator(PathFigureCollection list) {
        this.list = list;
        this.version = list.get_version();
        this.index = -1;
        this.current = new com.garderio.printengine.renderers.PathFigure();
    }

    @Override
    public boolean hasNext() {
        // True while at least one element lies beyond index; with 3 figures, index 1 still has
        // index 2 ahead, but index 2 does not.
        return version == list.get_version() && index > -2 && index < list.get_collection().size() - 1;
    }

    @Override
    public PathFigure next() {
        if (version == list.get_version()) {
            if (index > -2 && index < list.get_collection().size() - 1) {
                ArrayList collection = list.get_collection();
                index += 1;
                current = (com.garderio.printengine.renderers.PathFigure) collection.get(index);
                return (PathFigure) current;
            } else {
                // Marks the enumerator finished; hasNext then stays false and Current() returns
                // null until Reset.
                index = -2;
                return null;
            }
        } else {
            try {
                throw new Exception();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            return null;
        }
    }

    public void Reset() {
        if (version == list.get_version()) {
            index = -1;
        } else {
            try {
                throw new Exception();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public com.garderio.printengine.renderers.PathFigure Current() {
        if (index > -1) {
            return current;
        } else if (index == -1) {
            try {
                throw new Exception();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } else {
            try {
                throw new Exception();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        return null;
    }
}
