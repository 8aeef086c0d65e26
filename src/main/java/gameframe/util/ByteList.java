/*
 * Keeps a resizable run of primitive bytes in an array. Only the first m_iNumValues entries are
 * list contents, and the rest is spare capacity. Additions call ensureCapacity first, which may
 * swap in a longer array, so an earlier reference to m_abValues can stop reflecting the list.
 * Removals move values left within the existing array. Only trimToSize and setSize can replace it
 * with a shorter one. Lookup, comparison, hashing and the inner Iterator all stop at the used
 * count, which the Iterator reads fresh on every call.
 */
package gameframe.util;

import java.util.NoSuchElementException;

public class ByteList 
{
	/**
	 * Backing array; its length is the capacity, and package access lets equals read another
	 * list's array.
	 */
	byte []m_abValues = null;
	/**
	 * How many leading entries of m_abValues form the list.
	 */
	int m_iNumValues = 0;

	/**
	 * Growth step: 0 means doubling, a positive value means that many extra slots per growth.
	 */
	private int m_iCapacityIncrement = 0;
	
    /**
     * Returns a copy of part of this list.
     *
     * @param iFromIndex The starting index (inclusive).
     * @param iToIndex The ending index (exclusive).
     *
     * @return A subset of this list.
     */
    public ByteList subList( int iFromIndex, int iToIndex )
    {
	    // A new array receives the range, so the sublist is independent of this list; equal bounds
	    // give an empty list.
	    int iNewSize = iToIndex - iFromIndex;
	    byte []aiNewList = new byte[iNewSize];
	    System.arraycopy(m_abValues, iFromIndex, aiNewList, 0, iNewSize);
	    return new ByteList(aiNewList, m_iCapacityIncrement);
    }

	/**
	 * Reallocates only when the array is shorter than iNumElements, and copies only used entries.
	 * It tries double the length, or length plus the increment, and if still short uses
	 * iNumElements plus half the increment. Example: length 8, increment 0, need 9 gives 16;
	 * length 8, increment 6, need 20 gives 14, then 20 + 3 = 23.
	 */
	public void ensureCapacity( int iNumElements )
    {
    	byte []aValues = m_abValues;
    	int iSize = aValues.length;
    	if ( iSize < iNumElements )
    	{
    		int iNewCapacity = 0;
    		if ( m_iCapacityIncrement == 0 )
				iNewCapacity = iSize << 1;
			else
				iNewCapacity = iSize + m_iCapacityIncrement;
    		if ( iNewCapacity < iNumElements )
    		    iNewCapacity = iNumElements + (m_iCapacityIncrement>>>1);
    		m_abValues = new byte[iNewCapacity];
    		System.arraycopy(aValues, 0, m_abValues, 0, m_iNumValues);
    	}
    }

    /**
     * Empty lists throw ArrayIndexOutOfBoundsException here, as lastElement does too.
     */
    public byte firstElement()
    {
	    if ( m_iNumValues < 1 )
    		throw new ArrayIndexOutOfBoundsException();
 		return m_abValues[0];
    }

    public byte lastElement()
    {
	    if ( m_iNumValues < 1 )
    		throw new ArrayIndexOutOfBoundsException();
	    return m_abValues[m_iNumValues - 1];
    }

    /**
     * Builds a base-31 polynomial from 1 over the used bytes, adding each as a signed value, so
     * equal lists get equal codes. Example: [1, -2] gives 31+1 = 32, then 992-2 = 990.
     */
    public int hashCode()
    {
	    int iCode = 1;
	    Iterator iter = this.iterator();
	    while( iter.hasNext() )
	    {
	    	byte i = iter.next();
	    	iCode = 31 * iCode + i;
	    }
	    return iCode;
    }

    /**
     * index must be below size(); index equal to size() throws, so add(byte) is the way to append.
     */
    public void add( int index, byte value )
    {
	    int iCount = m_iNumValues;
	    
	    if ( index >= iCount )
    		throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));
	    
        this.ensureCapacity(iCount + 1);
    	byte []aValues = m_abValues;
        // Moving from the top down keeps each byte from being overwritten before it is shifted.
        for (int i = iCount; i > index; --i)
        	aValues[i] = aValues[i - 1];
        aValues[index] = value;
        ++m_iNumValues;
    }

    public boolean add( byte value )
    {
        this.ensureCapacity(m_iNumValues + 1);
    	m_abValues[m_iNumValues] = value;
        ++m_iNumValues;
	    return true;
    }

    public void addAll( byte []aValues )
    {
	    int iSize = aValues.length;
	    // Asks for one slot more than the appended bytes need.
	    this.ensureCapacity(m_iNumValues + iSize + 1);
	    System.arraycopy(aValues, 0, m_abValues, m_iNumValues, iSize);
	    m_iNumValues += iSize;
    }

    public void addAll( ByteList list )
    {
	    // The other list's size is captured before copying, and the count advances with each
	    // copied byte.
	    int iSize = list.size();
    	this.ensureCapacity(m_iNumValues + iSize);
        for (int i = 0; i < iSize; ++i)
        	m_abValues[m_iNumValues++] = list.get(i);
    }

    public void addAll( int index, byte []aValues )
    {
	    int iCount = m_iNumValues;

	    // index equal to size() throws here too, so this method inserts only before an existing
	    // byte.
	    if ( index >= iCount )
    		throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));

	    this.ensureCapacity(iCount + aValues.length);
	    byte []aiThisValues = m_abValues;
	    int iAddSize = aValues.length;
	    // arraycopy handles the overlapping move correctly, shifting the tail right before the new
	    // bytes fill the gap. Example: [1, 2, 3] with index 2 and [7, 8] becomes [1, 2, 7, 8, 3].
	    System.arraycopy(aiThisValues, index, aiThisValues, index + iAddSize, iCount - index);
	    System.arraycopy(aValues, 0, aiThisValues, index, iAddSize);
    	m_iNumValues += iAddSize;		
    }

    public int indexOf( byte value )
    {
	    int idx = 0;
	    byte []aValues = m_abValues;
	    int iSize = m_iNumValues;
	    // The first matching index is returned, or -1 once the scan leaves the used range.
	    while ((idx < iSize) &&
	        (aValues[idx] != value))
	        idx++;
	    if ( idx >= iSize )
	        idx = -1;
	    return idx;
    }

    public int indexOf( byte value, int iStartIndex )
    {
	    // Begins at iStartIndex; a start at or beyond size() yields -1.
	    int idx = iStartIndex;
	    byte []aValues = m_abValues;
	    int iSize = m_iNumValues;
	    while ((idx < iSize) &&
	        (aValues[idx] != value))
	        idx++;
	    if ( idx >= iSize )
	        idx = -1;
	    return idx;
    }

    public boolean equals(Object obj)
    {
	    // A null or non-ByteList argument fails instanceof and compares unequal.
	    if ( !(obj instanceof ByteList) )
	        return false;
	    return this.equals((ByteList)obj);
    }

    public boolean equals(ByteList otherList )
    {
	    int iThisSize = m_iNumValues;
	    if ( otherList.size() != iThisSize )
	        return false;
	    byte []aiThisValues = m_abValues;
	    byte []aiOtherValues = otherList.m_abValues;
        // Compares only used entries, so unused capacity never affects the result.
        for (int i = 0; i < iThisSize; ++i)
        {
    		if ( aiThisValues[i] != aiOtherValues[i] )
       			return false;
        }
        return true;
    }

    public Iterator iterator()
    {
	    return new Iterator();
    }

    /**
     * Every listed byte must appear at least once; repeats in aValues need no repeats here, and an
     * empty aValues gives true.
     */
    public boolean containsAll( byte []aValues )
    {
	    byte []aiThisValues = m_abValues;
	    int iSize = m_iNumValues;
        for (int j=0; j < aValues.length; ++j)
        {
        	byte value = aValues[j];
	        boolean fFound = false;
		    for( int i=0; i < iSize; i++ )
		    {
		    	if ( aiThisValues[i] == value )
		    	{
		    		fFound = true;
		    		break;
		    	}
		    }
		    if ( !fFound )
		        return false;
        }
        return true;
    }

	public void trimToSize()
    {
	    byte []aValues = m_abValues;
        int iSize = aValues.length;
	    // Nothing happens when the list is empty, so its array is kept.
	    if ( (iSize > m_iNumValues) &&
	        (m_iNumValues > 0) )
	    {
	    	m_abValues = new byte[m_iNumValues];
	    	System.arraycopy(aValues, 0, m_abValues, 0, m_iNumValues);
	    }
    }

    /**
     * The new array has exactly iSize slots, keeping the leading min(iSize, size()) values; the
     * count becomes iSize, and any added values are 0.
     */
    public void setSize( int iSize )
    {
    	byte []aiOldValues = m_abValues;
    	m_abValues = new byte[iSize];
       	System.arraycopy(aiOldValues, 0, m_abValues, 0, (iSize < m_iNumValues ? iSize : m_iNumValues));
	    m_iNumValues = iSize;
    }

    public Object clone()
    {
	    // The copy is sized exactly to the count and inherits the growth step.
	    byte []aValues = new byte[m_iNumValues];
        System.arraycopy(m_abValues, 0, aValues, 0, aValues.length);
	    return new ByteList(aValues, m_iCapacityIncrement);
    }

    public boolean isEmpty()
    {
	    return (m_iNumValues >= 1 ? false : true);
    }

    public byte removeValueAt( int index )
    {
    	byte value = m_abValues[index];
        // Bytes after index shift down one place; if index is the last used slot, that slot is set
        // to 0 instead. index is expected below size().
        if ( index != (m_iNumValues - 1) )
        	System.arraycopy(m_abValues, index+1, m_abValues, index, (m_iNumValues - index - 1));
        else
        	m_abValues[index] = 0;
        --m_iNumValues;
	    return value;
    }

    public boolean remove( byte value )
    {
	    byte []aValues = m_abValues;
	    int iSize = m_iNumValues;
	    boolean fModified = false;
	    // Only the first equal byte is removed, and breaking out avoids reading past the reduced
	    // count.
	    for( int i=0; i < iSize; i++ )
	    {
	    	if ( aValues[i] == value )
	    	{
	    		this.removeValueAt(i);
		        fModified = true;
		        break;
	    	}
		}
	    return fModified;
    }

    public boolean removeAll( byte []aValues )
    {
    	byte []aiThisValues = m_abValues;
    	int iNumValues = m_iNumValues;
        int iOtherSize = aValues.length;
	    boolean fTotalModified = false;
	    for( int j=0; j < iOtherSize; j++ )
	    {
	    	byte value = aValues[j];
		    // Every occurrence of each listed byte is removed. After each removal, i steps back to
		    // retest the byte that slid into that slot, and the loop bound takes the reduced
		    // count. The array is shifted in place, so aiThisValues remains the live storage.
		    // Example: [5, 5, 9] with {5} removes at 0 twice, leaving [9].
		    for( int i=0; (i < iNumValues) && (i > -1); i++ )
		    {
		    	if ( aiThisValues[i] == value )
		    	{
		    		this.removeValueAt(i);
		    		i--;
		    		iNumValues = m_iNumValues;
		    		fTotalModified = true;
		    	}
		    }
	    }
	    return fTotalModified;
    }

    public byte[] toArray()
    {
	    return this.toArray(new byte[m_iNumValues]);
    }

    public byte[] toArray(byte []aValues)
    {
        // aValues needs room for size() bytes or arraycopy throws; the caller's array is returned
        // with later entries unchanged.
        System.arraycopy(m_abValues, 0, aValues, 0, m_iNumValues);
	    return aValues;
    }

    public byte get(int index )
    {
    	return m_abValues[index];
    }

    public byte set(int index, byte value )
    {
	    byte oldValue = m_abValues[index];
	    m_abValues[index] = value;
	    return oldValue;
    }

    public ByteList()
    {
        // Default is 10 slots with doubling growth.
        this(10, 0);
    }

    public ByteList( int iInitialCapacity )
    {
        this(iInitialCapacity, 0);
    }

    public ByteList( int iInitialCapacity, int iCapacityIncrement )
    {   
        m_abValues = new byte[iInitialCapacity];
        m_iCapacityIncrement = iCapacityIncrement;
    }

    public ByteList( byte []aInitialData )
    {
        this(aInitialData, 0);
    }

    public ByteList( byte []aInitialData, int iCapacityIncrement )
    {
        // The passed array is used as storage directly, not copied, so changes through either
        // reference are shared until a reallocation; its full length becomes the count.
        m_abValues = aInitialData;
        m_iNumValues = m_abValues.length;
        m_iCapacityIncrement = iCapacityIncrement;
    }

 	public boolean contains( byte value )
 	{
    	byte []aValues = m_abValues;
    	int iSize = m_iNumValues;
    	for (int i = 0; i < iSize; ++i)
    	{
    		if (aValues[i] == value)
    			return true;
    	}
    	return false;
    }

    public int size()
    {
	    return m_iNumValues;
    }

    public void clear()
    {
    	// Zeroes each formerly used slot and leaves the capacity as it was.
    	byte []aValues = m_abValues;
    	int iSize = m_iNumValues;
        m_iNumValues = 0;
    	for (int i = 0; i < iSize; ++i)
    	{
    		aValues[i] = 0;
    	}
    }

    public int lastIndexOf( byte value )
    {
        // The downward scan ends at -1 if nothing matches, which doubles as the not-found result.
        int idx = m_iNumValues - 1;
	    byte []aValues = m_abValues;
        while ((idx >= 0) &&
            (aValues[idx] != value))
            idx--;
        return idx;
    }

    public int lastIndexOf( byte value, int iStartIndex )
    {
        // Scans downward, starting at iStartIndex inclusive.
        int idx = iStartIndex;
	    byte []aValues = m_abValues;
        while ((idx >= 0) &&
            (aValues[idx] != value))
            idx--;
        return idx;
    }

	/**
	 * Non-static inner class that rereads the list's count on every call, so changes to the list
	 * during iteration move its end point.
	 */
	public class Iterator
	{
	    /**
	     * Position of the byte last returned; -1 before any next.
	     */
	    private int m_iLastIndex;

	    public Iterator()
	    {
		    m_iLastIndex = -1;
	    }

	    public boolean hasNext()
	    {
		    // With an empty list -1 >= -1 holds, so there is no next byte.
		    if ( m_iLastIndex >= (m_iNumValues - 1) )
		        return false;
		    return true;
	    }

	    public byte next()
	    {   
		    if ( this.hasNext() )
		    {
		        m_iLastIndex++;
		        return m_abValues[m_iLastIndex];
		    }
		    throw new NoSuchElementException();
	    }
	}
}
