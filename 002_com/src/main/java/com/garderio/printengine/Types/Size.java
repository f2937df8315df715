/*
 * Holds a width and a height as doubles, and the constructor and setters throw on negative values.
 * The static equals decides equality; the Object override delegates to it and hashCode agrees with
 * it. ConvertToString renders the pair as text. One zero-by-zero instance is built lazily and
 * shared through Empty.
 */
package com.garderio.printengine.Types;

import com.garderio.printengine.udf.serialization.InvalidOperationException;

import java.util.Objects;

/*
 * Description: Simple Structure to hold a Width and Height
 */
public class Size {

    private static Size s_empty;

    /**
     * Builds the zero-size instance on the first call and returns that same object every time
     * after, so a setter call on it is seen by every caller.
     */
    public static Size Empty(){
        if(s_empty==null)
            CreateEmptySize();
        return s_empty;
    }

    private double width, height;

    public Size(double width, double height) {
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Width and height cannot be negative");
        this.width = width;
        this.height = height;
    }

    private static void CreateEmptySize(){
        s_empty = new Size(0,0);
    }

    public boolean IsEmpty(){
        if(this.width<0)
            return true;
        return false;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        if(IsEmpty()) {
            try {
                throw new InvalidOperationException("Cannot modify empty" +
                        "size");
            }catch(InvalidOperationException e){
                System.out.println(e.getMessage());
            }
        }
        if (width < 0)
            throw new IllegalArgumentException("Width cannot be negative");
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        if(IsEmpty()) {
            try {
                throw new InvalidOperationException("Cannot modify empty size");
            }catch(InvalidOperationException e){
                System.out.println(e.getMessage());
            }
        }
        if (height < 0)

            throw new IllegalArgumentException("Height cannot be negative");
        this.height = height;
    }

    /**
     * Compares width, then height, using Double.equals on boxed values, so NaN matches NaN and 0.0
     * differs from -0.0, unlike with ==. Neither argument may be null, because both are
     * dereferenced.
     */
    public static  boolean  equals(Size  size1, Size  size2){
        boolean res = true;
        if(size1.IsEmpty())
            res = size2.IsEmpty();
        else
        if(!Double.valueOf(size1.getWidth()).equals(size2.getWidth()))
            res=false;
        else
        if(!Double.valueOf(size1.getHeight()).equals(size2.getHeight()))
            res=false;

        return  res;
    }

    @Override
    public boolean equals(Object  obj){
        boolean result = false;
        if(obj!=null){
            // Any object that is not a Size becomes null here, so the result stays false.
            Size _sizeObject = (obj instanceof Size) ? (Size)obj : null;
            if(_sizeObject!=null) {
                result = Size.equals(this, _sizeObject);
            }
        }
        return result;
    }

    /**
     * Equal sizes give equal hashes; every empty size gives 0, as equals treats them alike.
     */
    @Override
    public int hashCode() {
        return IsEmpty() ? 0 : Objects.hash(width, height);
    }

    public String ToString(){
        return    ConvertToString("");
    }

    /**
     * The format text follows each number: width 2.5, height 4 and format "mm" give "2.5mm,4.0mm";
     * ToString passes "" and gives "2.5,4.0".
     */
    public String ConvertToString(String format){
        if(IsEmpty())
            return "Empty";
        else
            return Double.valueOf(width)+format+ ','+ Double.valueOf(height)+format;
    }

}
