package com.drameria.gisengine;

import java.util.Vector;

/**
 * A Vector with list style convenience methods.
 */
public final class ObjectList extends Vector
{

    /**
     * Insert an object at the given position
     *
     * @param index   the position to insert the object
     * @param element the object to insert
     */
    @Override
    public final void add(int index, Object element)
    {
        // Vector takes the element first and the index second.
        insertElementAt(element, index);
    }

    /**
     * Insert an object at the back of the vector
     *
     * @param element the object to add
     * @return always returns true
     */
    @Override
    public final boolean add(Object element)
    {
        this.addElement(element);
        return true;
    }

    /**
     * Clears the array list
     */
    @Override
    public final void clear()
    {
        removeAllElements();
    }

    /**
     * Gets an object from an specified index
     *
     * @param index the position to get the item
     * @return the object at position
     */
    @Override
    public final Object get(int index)
    {
        return this.elementAt(index);
    }

    /**
     * Copy the content into an array and returns the said array
     *
     * @return the array of object
     */
    @Override
    public final Object[] toArray()
    {
        // A new array holding the elements at the time of the call.
        Object[] obj = new Object[size()];
        this.copyInto(obj);
        return obj;
    }

    /**
     * Copy the content into an array and returns the said array
     *
     * @param array the array
     * @return the array of object
     */
    @Override
    public final Object[] toArray(Object array[])
    {
        int size = size();
        if (array.length < size)
        {
            Object obj[] = new Object[size];
            // When the given array is too short, the result is a plain Object[] and not of the
            // given array's type.
            System.arraycopy(elementData, 0, obj, 0, Math.min(elementData.length, size));
            return obj;
        } else
        {
            System.arraycopy(elementData, 0, array, 0, size);
            if (array.length > size)
            {
                // A null right after the last element marks where the contents end.
                array[size] = null;
            }
            return array;
        }
    }
}
