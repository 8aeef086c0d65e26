/*
 * Stores a growable sequence of primitive boolean values in an array. The leading m_iNumValues
 * slots hold the list, and the remaining slots are spare capacity. Every insertion goes through
 * ensureCapacity, which replaces the array when it is too short, so a reference taken to
 * m_afValues can go stale after an addition. Removals shift values left inside the same array.
 * Only trimToSize and setSize swap in a shorter array. Searches, equality, hashing and the inner
 * Iterator read just the used slots, and the Iterator rereads the live count on each call.
 */
package gameframe.util;

import java.util.NoSuchElementException;

public class BooleanList 
{
	/**
	 * Backing storage whose length is the capacity; package access lets equals read another list's
	 * array directly.
	 */
	boolean []m_afValues = null;
	/**
	 * Number of leading slots of m_afValues that belong to the list.
	 */
	int m_iNumValues = 0;

	/**
	 * Growth step: 0 doubles the array on growth, a positive value adds that many slots.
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
    public BooleanList subList( int iFromIndex, int iToIndex )
    {
	    // The copy is freshly allocated, so the returned list shares no storage with this one;
	    // equal indices give an empty list.
	    int iNewSize = iToIndex - iFromIndex;
	    boolean []aiNewList = new boolean[iNewSize];
	    System.arraycopy(m_afValues, iFromIndex, aiNewList, 0, iNewSize);
	    return new BooleanList(aiNewList, m_iCapacityIncrement);
    }

	/**
	 * Grows only when the array is shorter than iNumElements, and copies just the used slots. The
	 * candidate is double the length, or length plus the increment; if that still falls short, it
	 * becomes iNumElements plus half the increment. Example: length 10, increment 4, need 30 gives
	 * 14, then 30 + 2 = 32; a zero-length array with increment 0 asking for 1 gets 0, then exactly
	 * 1.
	 */
	public void ensureCapacity( int iNumElements )
    {
    	boolean []aValues = m_afValues;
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
    		m_afValues = new boolean[iNewCapacity];
    		System.arraycopy(aValues, 0, m_afValues, 0, m_iNumValues);
    	}
    }

    /**
     * An empty list throws ArrayIndexOutOfBoundsException rather than NoSuchElementException;
     * lastElement behaves the same way.
     */
    public boolean firstElement()
    {
	    if ( m_iNumValues < 1 )
    		throw new ArrayIndexOutOfBoundsException();
 		return m_afValues[0];
    }

    public boolean lastElement()
    {
	    if ( m_iNumValues < 1 )
    		throw new ArrayIndexOutOfBoundsException();
	    return m_afValues[m_iNumValues - 1];
    }

    /**
     * Folds the values in order as a base-31 polynomial seeded with 1, counting true as 1 and
     * false as 0, so lists that are equal under equals hash alike. Example: [true, false] gives
     * 31*1+1 = 32, then 31*32+0 = 992.
     */
    public int hashCode()
    {
	    int iCode = 1;
	    Iterator iter = this.iterator();
	    while( iter.hasNext() )
	    {
	    	boolean i = iter.next();
	    	iCode = 31 * iCode + (i ? 1 : 0);
	    }
	    return iCode;
    }

    /**
     * Inserts before index, which must be below size(); an index equal to size() throws, so
     * appending goes through add(boolean).
     */
    public void add( int index, boolean value )
    {
	    int iCount = m_iNumValues;
	    
	    if ( index >= iCount )
    		throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));
	    
        this.ensureCapacity(iCount + 1);
    	boolean []aValues = m_afValues;
        // Shifts from the end backwards so each value moves before its slot is overwritten; growth
        // above already made room for the extra slot.
        for (int i = iCount; i > index; --i)
        	aValues[i] = aValues[i - 1];
        aValues[index] = value;
        ++m_iNumValues;
    }

    public boolean add( boolean value )
    {
        this.ensureCapacity(m_iNumValues + 1);
    	m_afValues[m_iNumValues] = value;
        ++m_iNumValues;
	    return true;
    }

    public void addAll( boolean []aValues )
    {
	    int iSize = aValues.length;
	    // Reserves one slot more than the appended values need.
	    this.ensureCapacity(m_iNumValues + iSize + 1);
	    System.arraycopy(aValues, 0, m_afValues, m_iNumValues, iSize);
	    m_iNumValues += iSize;
    }

    public void addAll( BooleanList list )
    {
	    // The source size is read once, and the count is bumped as each value is written.
	    int iSize = list.size();
    	this.ensureCapacity(m_iNumValues + iSize);
        for (int i = 0; i < iSize; ++i)
        	m_afValues[m_iNumValues++] = list.get(i);
    }

    public void addAll( int index, boolean []aValues )
    {
	    int iCount = m_iNumValues;

	    // Same index rule as add(int, boolean): index equal to size() throws.
	    if ( index >= iCount )
    		throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));

	    this.ensureCapacity(iCount + aValues.length);
	    boolean []aiThisValues = m_afValues;
	    int iAddSize = aValues.length;
	    // arraycopy behaves as if copying through a temporary array, so the overlapping right
	    // shift of the tail is correct before the gap is filled. Example: [a, b, c] with index 1
	    // and [x, y] becomes [a, x, y, b, c].
	    System.arraycopy(aiThisValues, index, aiThisValues, index + iAddSize, iCount - index);
	    System.arraycopy(aValues, 0, aiThisValues, index, iAddSize);
    	m_iNumValues += iAddSize;		
    }

    public int indexOf( boolean value )
    {
	    int idx = 0;
	    boolean []aValues = m_afValues;
	    int iSize = m_iNumValues;
	    // Stops at the first match; running past the used slots maps to -1.
	    while ((idx < iSize) &&
	        (aValues[idx] != value))
	        idx++;
	    if ( idx >= iSize )
	        idx = -1;
	    return idx;
    }

    public int indexOf( boolean value, int iStartIndex )
    {
	    // Searches from iStartIndex onward; a start at or beyond size() returns -1.
	    int idx = iStartIndex;
	    boolean []aValues = m_afValues;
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
	    // instanceof is false for null, so null compares unequal without reaching the typed
	    // overload.
	    return (obj instanceof BooleanList) && this.equals((BooleanList)obj);
    }

    public boolean equals(BooleanList otherList )
    {
	    int iThisSize = m_iNumValues;
	    if ( otherList.size() != iThisSize )
	        return false;
	    boolean []aiThisValues = m_afValues;
	    boolean []aiOtherValues = otherList.m_afValues;
        // Only used slots are compared, so differing spare capacity does not affect equality.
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
     * Each requested value needs just one occurrence here, so duplicates in aValues need no
     * duplicates in the list; an empty aValues gives true.
     */
    public boolean containsAll( boolean []aValues )
    {
	    boolean []aiThisValues = m_afValues;
	    int iSize = m_iNumValues;
        for (int j=0; j < aValues.length; ++j)
        {
        	boolean value = aValues[j];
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
	    boolean []aValues = m_afValues;
        int iSize = aValues.length;
	    // An empty list keeps its current array untouched.
	    if ( (iSize > m_iNumValues) &&
	        (m_iNumValues > 0) )
	    {
	    	m_afValues = new boolean[m_iNumValues];
	    	System.arraycopy(aValues, 0, m_afValues, 0, m_iNumValues);
	    }
    }

    /**
     * Reallocates to exactly iSize slots, keeping the leading min(iSize, size()) values; the
     * count becomes iSize, and any added values are false.
     */
    public void setSize( int iSize )
    {
    	boolean []aiOldValues = m_afValues;
    	m_afValues = new boolean[iSize];
       	System.arraycopy(aiOldValues, 0, m_afValues, 0, (iSize < m_iNumValues ? iSize : m_iNumValues));
	    m_iNumValues = iSize;
    }

    public Object clone()
    {
	    // The clone's capacity equals its size, and it keeps this list's growth step.
	    boolean []aValues = new boolean[m_iNumValues];
        System.arraycopy(m_afValues, 0, aValues, 0, aValues.length);
	    return new BooleanList(aValues, m_iCapacityIncrement);
    }

    public boolean isEmpty()
    {
	    return (m_iNumValues >= 1 ? false : true);
    }

    public boolean removeValueAt( int index )
    {
    	boolean value = m_afValues[index];
        // A middle removal shifts the tail left one slot; removing the last value resets that slot
        // to false instead. index is expected below size().
        if ( index != (m_iNumValues - 1) )
        	System.arraycopy(m_afValues, index+1, m_afValues, index, (m_iNumValues - index - 1));
        else
        	m_afValues[index] = false;
        --m_iNumValues;
	    return value;
    }

    public boolean remove( boolean value )
    {
	    boolean []aValues = m_afValues;
	    int iSize = m_iNumValues;
	    boolean fModified = false;
	    // Only the first match is removed; the break stops the loop before it reads past the
	    // shrunken count.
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

    public boolean removeAll( boolean []aValues )
    {
    	boolean []aiThisValues = m_afValues;
    	int iNumValues = m_iNumValues;
        int iOtherSize = aValues.length;
	    boolean fTotalModified = false;
	    for( int j=0; j < iOtherSize; j++ )
	    {
	    	boolean value = aValues[j];
		    // Removes every occurrence of each listed value. After a removal, i steps back so the
		    // value shifted into slot i is tested next, and the bound is refreshed from the new
		    // count. removeValueAt shifts within the same array, so aiThisValues stays current.
		    // Example: [t, t, f] with {true} removes at 0 twice, leaving [f].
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

    public boolean[] toArray()
    {
	    return this.toArray(new boolean[m_iNumValues]);
    }

    public boolean[] toArray(boolean []aValues)
    {
        // aValues must be at least size() long or arraycopy throws; the same array is returned
        // with its later slots unchanged.
        System.arraycopy(m_afValues, 0, aValues, 0, m_iNumValues);
	    return aValues;
    }

    public boolean get(int index )
    {
    	return m_afValues[index];
    }

    public boolean set(int index, boolean value )
    {
	    boolean oldValue = m_afValues[index];
	    m_afValues[index] = value;
	    return oldValue;
    }

    public BooleanList()
    {
        // Starts with 10 slots and doubling growth.
        this(10, 0);
    }

    public BooleanList( int iInitialCapacity )
    {
        this(iInitialCapacity, 0);
    }

    public BooleanList( int iInitialCapacity, int iCapacityIncrement )
    {   
        m_afValues = new boolean[iInitialCapacity];
        m_iCapacityIncrement = iCapacityIncrement;
    }

    public BooleanList( boolean []aInitialData )
    {
        this(aInitialData, 0);
    }

    public BooleanList( boolean []aInitialData, int iCapacityIncrement )
    {
        // The given array becomes the storage itself, not a copy, so writes on either side show in
        // the other until a reallocation replaces it; every slot counts as a value.
        m_afValues = aInitialData;
        m_iNumValues = m_afValues.length;
        m_iCapacityIncrement = iCapacityIncrement;
    }

 	public boolean contains( boolean value )
 	{
    	boolean []aValues = m_afValues;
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
    	boolean []aValues = m_afValues;
    	int iSize = m_iNumValues;
        // Each formerly used slot is reset to false, and the capacity is kept.
        m_iNumValues = 0;
    	for (int i = 0; i < iSize; ++i)
    	{
    		aValues[i] = false;
    	}
    }

    public int lastIndexOf( boolean value )
    {
        // Scanning down from the last used slot ends at -1 when nothing matches, so no separate
        // not-found check is needed.
        int idx = m_iNumValues - 1;
	    boolean []aValues = m_afValues;
        while ((idx >= 0) &&
            (aValues[idx] != value))
            idx--;
        return idx;
    }

    public int lastIndexOf( boolean value, int iStartIndex )
    {
        // Searches downward from iStartIndex inclusive.
        int idx = iStartIndex;
	    boolean []aValues = m_afValues;
        while ((idx >= 0) &&
            (aValues[idx] != value))
            idx--;
        return idx;
    }

	/**
	 * Non-static inner class bound to its list; it rereads the list's count on each call, so
	 * values added or removed mid-iteration change where it stops.
	 */
	public class Iterator
	{
	    /**
	     * Index of the value last returned; -1 before the first next.
	     */
	    private int m_iLastIndex;

	    public Iterator()
	    {
		    m_iLastIndex = -1;
	    }

	    public boolean hasNext()
	    {
		    // On an empty list -1 >= -1 holds, so hasNext is false at once.
		    if ( m_iLastIndex >= (m_iNumValues - 1) )
		        return false;
		    return true;
	    }

	    public boolean next()
	    {   
		    if ( this.hasNext() )
		    {
		        m_iLastIndex++;
		        return m_afValues[m_iLastIndex];
		    }
		    throw new NoSuchElementException();
	    }
	}
}
