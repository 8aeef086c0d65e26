/*
 * Keeps int values in a growable array whose first m_iNumValues slots are the contents and whose
 * remaining slots are spare capacity. Each add and addAll method calls ensureCapacity first, which
 * may replace the array with a larger copy of the counted values. Lookups, equality and the hash
 * walk only the counted prefix, and the inner Iterator checks the live count on each step.
 * Constructors taking an int array adopt it directly and count every slot.
 */
package gameframe.util;

import java.util.NoSuchElementException;

/**
 * Simple integer primitive collection class.
 *
 */
public class IntList {

	/**
	 * Non-static inner class bound to one list, reading its count and array each call.
	 */
	public class Iterator {
		/**
		 * Holds the index last returned; -1 means nothing has been returned yet.
		 */
		private int m_iLastIndex;

		public Iterator() {
			m_iLastIndex = -1;
		}

		/**
		 * Uses the current count, so appends made while iterating are still reached.
		 */
		public boolean hasNext() {
			if (m_iLastIndex >= m_iNumValues - 1)
				return false;
			return true;
		}
		
		public int next() {
			if (hasNext()) {
				m_iLastIndex ++;
				return m_aiValues[m_iLastIndex];
			}
			else
				throw new NoSuchElementException();
		}
	}

	/**
	 * Package-private so equals can compare another list's array directly; slots from m_iNumValues
	 * onward are unused capacity.
	 */
	int[] m_aiValues = null;
	int m_iNumValues = 0;
	private int m_iCapacityIncrement = 0;

	/**
	 * Copies the half-open range [iFromIndex, iToIndex) into a new array, giving an independent
	 * list; 1 to 4 yields three values.
	 */
	public IntList subList(int iFromIndex, int iToIndex) {
		
		int iNewSize = iToIndex - iFromIndex;
		int[] aiNewList = new int[iNewSize];
		System.arraycopy(m_aiValues, iFromIndex, aiNewList, 0, iNewSize);
		return new IntList(aiNewList, m_iCapacityIncrement);

	}

	/**
	 * Does nothing when the array already has iNumElements slots.
	 */
	public void ensureCapacity(int iNumElements) {

		int[] aValues = m_aiValues;
		int iSize = aValues.length;
		if (iSize < iNumElements) {
			// Allocate what the caller requested, or grow our list by a factor
			// of two (if no capacity increment was provided).
			int iNewCapacity = 0;
			// Doubling applies when no increment is set, so 8 becomes 16; with an increment of 4
			// it becomes 12.
			if (m_iCapacityIncrement == 0)
				iNewCapacity = iSize << 1;
			else
				iNewCapacity = iSize + m_iCapacityIncrement;
			// If one step still falls short, the request plus half the increment is used: length
			// 8, increment 4, request 20 gives 12, then 20 + 2 = 22.
			if (iNewCapacity < iNumElements)
				iNewCapacity = iNumElements + (m_iCapacityIncrement >>> 1);
			m_aiValues = new int[iNewCapacity];
			// Copies only the counted values into the new array.
			System.arraycopy(aValues, 0, m_aiValues, 0, m_iNumValues);
		}

	}

	public int firstElement() {
		if (m_iNumValues < 1)
			throw new ArrayIndexOutOfBoundsException();
		return m_aiValues[0];
	}

	public int lastElement() {
		if (m_iNumValues < 1)
			throw new ArrayIndexOutOfBoundsException();
		return m_aiValues[m_iNumValues-1];
	}

	/**
	 * Folds values as 31 * code + value from a start of 1, so [1, 2] gives 32 and then 994;
	 * overflow wraps.
	 */
	public int hashCode() {
		int iCode = 1;
		Iterator iter = iterator();
		while (iter.hasNext()) {
			int i = iter.next();
			iCode = 31*iCode + i;
		}
		return iCode;
	}

	/**
	 * Requires index below the count, since it inserts in front of an existing value; add(int)
	 * appends.
	 */
	public void add(int index, int value) {

		int iCount = m_iNumValues;
		if (index >= iCount)
			throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount-1)); 

		ensureCapacity(iCount + 1);

		int[] aValues = m_aiValues;
		// Moves values from the top down so none is overwritten before being copied.
		for (int i = iCount; i > index; i--) {
			aValues[i] = aValues[i-1];
		}
		aValues[index] = value;
		m_iNumValues ++;
	}

	public boolean add(int value) {
		ensureCapacity(m_iNumValues + 1);
		m_aiValues[m_iNumValues] = value;
		m_iNumValues ++;
		return true;
	}

	/**
	 * Asks for one slot more than the appended values need.
	 */
	public void addAll(int[] aValues) {
		int iSize = aValues.length;
		ensureCapacity(m_iNumValues + iSize + 1);
		System.arraycopy(aValues, 0, m_aiValues, m_iNumValues, iSize);
		m_iNumValues += iSize;
	}

	/**
	 * Pulls values from the other list via get(), taking only its counted values.
	 */
	public void addAll(IntList list) {
		int iSize = list.size();
		ensureCapacity(m_iNumValues + iSize);
		for (int i=0; i<iSize; i++)
			m_aiValues[m_iNumValues++] = list.get(i);
	}

	/**
	 * Opens a gap at index for the whole array: [a,b,c] at 1 with [x,y] becomes [a,x,y,b,c].
	 */
	public void addAll(int index, int[] aValues) {

		int iCount = m_iNumValues;
		if (index >= iCount)
			throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount-1)); 

		ensureCapacity(iCount + aValues.length);

		int[] aiThisValues = m_aiValues;
		int iAddSize = aValues.length;

		// arraycopy copes with the overlapping source and destination, so the tail shifts right
		// intact.
		System.arraycopy(aiThisValues, index, aiThisValues, index + iAddSize, iCount - index);
		System.arraycopy(aValues, 0, aiThisValues, index, iAddSize);
		m_iNumValues += iAddSize;

	}

	public int indexOf(int value) {
		int idx = 0;
		int[] aValues = m_aiValues;
		int iSize = m_iNumValues;
		while ( (idx < iSize) && (aValues[idx] != value) )
			idx++;
		if (idx >= iSize)
			idx = -1;
		return idx;
	}
	/**
	 * Starts at iStartIndex inclusive and yields -1 once the counted values run out.
	 */
	public int indexOf(int value, int iStartIndex) {
		int idx = iStartIndex;
		int[] aValues = m_aiValues;
		int iSize = m_iNumValues;
		while ( (idx < iSize) && (aValues[idx] != value) )
			idx++;
		if (idx >= iSize)
			idx = -1;
		return idx;
	}

	/**
	 * Sizes must match; then each counted value is compared in order.
	 */
	public boolean equals(IntList otherList) {
		int iThisSize = m_iNumValues;
		if (otherList.size() != iThisSize)
			return false;
		int[] aiThisValues = m_aiValues;
		int[] aiOtherValues = otherList.m_aiValues;
		for (int i=0; i<iThisSize; i++)
			if (aiThisValues[i] != aiOtherValues[i])
				return false;
		return true;
	}

	/**
	 * Non-IntList arguments, including null, give false.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof IntList))
			return false;
		return equals((IntList) obj);
	}

	public Iterator iterator() {
		return new Iterator();
	}

	/**
	 * Duplicates in aValues each need only one match; an empty array yields true.
	 */
	public boolean containsAll(int[] aValues) {
		int[] aiThisValues = m_aiValues;
		int iSize = m_iNumValues;
		for (int j=0; j<aValues.length; j++) {
			int value = aValues[j];
			boolean fFound = false;
			for (int i=0; i<iSize; i++) {
				if (aiThisValues[i] == value) {
					fFound = true;
					break;
				}
			}
			if (! fFound)
				return false;
		}
		return true;
	}

	/**
	 * Cuts the array to the count unless the list is empty.
	 */
	public void trimToSize() {
		int[] aValues = m_aiValues;
		int iSize = aValues.length;
		if (iSize > m_iNumValues && m_iNumValues > 0) {
			m_aiValues = new int[m_iNumValues];
			System.arraycopy(aValues, 0, m_aiValues, 0, m_iNumValues);
		}
	}

	/**
	 * Sets the array length and the count. Added values are 0.
	 */
	public void setSize(int iSize) {
		// The new array is exactly iSize long: from 5 values, setSize(2) keeps two, setSize(7)
		// keeps five plus two zeros.
		int[] aiOldValues = m_aiValues;
		m_aiValues = new int[iSize];
		System.arraycopy(aiOldValues, 0, m_aiValues, 0, (iSize < m_iNumValues ? iSize : m_iNumValues));
		m_iNumValues = iSize;
	}

	/**
	 * Builds the clone from a new array of the counted values only.
	 */
	public Object clone() {
		int[] aValues = new int[m_iNumValues];
		System.arraycopy(m_aiValues, 0, aValues, 0, aValues.length);
		return new IntList(aValues, m_iCapacityIncrement);
	}

	public boolean isEmpty() {
		return (m_iNumValues >= 1 ? false : true);
	}

	/**
	 * Closes the gap by shifting later values left; the freed slot is zeroed only when the last
	 * value is removed.
	 */
	public int removeValueAt(int index) {
		int value = m_aiValues[index];
		if (index != m_iNumValues - 1)
			System.arraycopy(m_aiValues, index + 1, m_aiValues, index, m_iNumValues - index - 1);
		else
			m_aiValues[index] = 0;
		m_iNumValues --;
		return value;
	}

	/**
	 * Drops the first match only, returning whether anything was removed.
	 */
	public boolean remove(int value) {
		int[] aValues = m_aiValues;
		int iSize = m_iNumValues;
		boolean fModified = false;
		for (int i=0; i<iSize; i++) {
			if (aValues[i] == value) {
				removeValueAt(i);
				fModified = true;
				break;
			}
		}
		return fModified;
	}

	/**
	 * Removes all occurrences of every value listed in aValues.
	 */
	public boolean removeAll(int[] aValues) {
		int[] aiThisValues = m_aiValues;
		int iNumValues = m_iNumValues;
		int iOtherSize = aValues.length;
		boolean fTotalModified = false;
		for (int j=0; j<iOtherSize; j++) {
			int value = aValues[j];
			for (int i=0; i<iNumValues && i>-1; i++) {
				if (aiThisValues[i] == value) {
					removeValueAt(i);
					// Re-examines slot i, which now holds the shifted value, and refreshes the
					// bound after the count shrinks.
					i--;
					iNumValues = m_iNumValues;
					fTotalModified = true;
				}
			}
		}
		return fTotalModified;
	}

	public int[] toArray() {
		return toArray(new int[m_iNumValues]);
	}

	/**
	 * The caller's array must have room for size() values; it is filled and returned.
	 */
	public int[] toArray(int[] aValues) {
		System.arraycopy(m_aiValues, 0, aValues, 0, m_iNumValues);
		return aValues;
	}

	/**
	 * Checked only against the backing array's length, not the count.
	 */
	public int get(int index) {
		return m_aiValues[index];
	}

	public int set(int index, int value) {
		int oldValue = m_aiValues[index];
		m_aiValues[index] = value;
		return oldValue;
	}

	public IntList() {
		this(10, 0);
	}

	public IntList(int iInitialCapacity) {
		this(iInitialCapacity, 0);
	}

	/**
	 * Creates an empty list; increment 0 makes ensureCapacity double.
	 */
	public IntList(int iInitialCapacity, int iCapacityIncrement) {
		m_aiValues = new int[iInitialCapacity];
		m_iCapacityIncrement = iCapacityIncrement;
	}

	public IntList(int[] aInitialData) {
		this(aInitialData, 0);
	}

	/**
	 * Uses the passed array itself as storage, so it and the list share writes until the list
	 * grows.
	 */
	public IntList(int[] aInitialData, int iCapacityIncrement) {
		m_aiValues = aInitialData;
		m_iNumValues = m_aiValues.length;
		m_iCapacityIncrement = iCapacityIncrement;
	}

	public boolean contains(int value) {
		int[] aValues = m_aiValues;
		int iSize = m_iNumValues;
		for (int i=0; i<iSize; i++)
			if (aValues[i] == value)
				return true;
		return false;
	}

	public int size() {
		return m_iNumValues;
	}

	/**
	 * Resets the count and zeroes the formerly counted slots.
	 */
	public void clear() {
		int[] aValues = m_aiValues;
		int iSize = m_iNumValues;
		m_iNumValues = 0;
		for (int i=0; i<iSize; i++)
			aValues[i] = 0;
	}

	/**
	 * Walks back from the last counted value, ending at -1 when none match.
	 */
	public int lastIndexOf(int value) {
		int idx = m_iNumValues - 1;
		int[] aValues = m_aiValues;
		while ( (idx >= 0) && (aValues[idx] != value) )
			idx--;
		return idx;
	}

	/**
	 * Walks back from iStartIndex inclusive without consulting the count.
	 */
	public int lastIndexOf(int value, int iStartIndex) {
		int idx = iStartIndex;
		int[] aValues = m_aiValues;
		while ( (idx >= 0) && (aValues[idx] != value) )
			idx--;
		return idx;
	}

}
