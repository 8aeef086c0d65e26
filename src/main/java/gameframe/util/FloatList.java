/*
 * Keeps float values in a growable array where only the first m_iNumValues slots are contents and
 * the rest is spare capacity. Each add and addAll method first calls ensureCapacity, which may
 * swap in a larger array and copy the counted values across. Searches, equality and hashing walk
 * only the counted prefix, and the inner Iterator reads the live count on every hasNext call.
 * Constructors that take an array adopt it as the backing store and count all of its slots.
 */
package gameframe.util;

import java.util.NoSuchElementException;

/**
 * Simple float primitive collection class.  Note that this is essentially a
 * copy/paste of the gameframe.util.IntList class.
 *
 */
public class FloatList {

	/**
	 * Inner class, so it sees the list's current count and array rather than a snapshot taken at
	 * creation.
	 */
	public class Iterator {
		/**
		 * Index of the value last returned; starting at -1 makes the first next() return slot 0.
		 */
		private int m_iLastIndex;

		public Iterator() {
			m_iLastIndex = -1;
		}

		/**
		 * Compares against the live count, so values appended during iteration are still visited.
		 */
		public boolean hasNext() {
			if (m_iLastIndex >= m_iNumValues - 1)
				return false;
			return true;
		}
		
		public float next() {
			if (hasNext()) {
				m_iLastIndex ++;
				return m_aflValues[m_iLastIndex];
			}
			else
				throw new NoSuchElementException();
		}
	}

	/**
	 * Package-private so equals can read another list's array directly; slots at or past
	 * m_iNumValues are spare.
	 */
	float[] m_aflValues = null;
	int m_iNumValues = 0;
	private int m_iCapacityIncrement = 0;

	/**
	 * Copies the half-open range [iFromIndex, iToIndex) into a fresh array, so the result shares
	 * nothing with this list; from 2 to 5 yields three values.
	 */
	public FloatList subList(int iFromIndex, int iToIndex) {
		int iNewSize = iToIndex - iFromIndex;
		float[] aiNewList = new float[iNewSize];
		System.arraycopy(m_aflValues, iFromIndex, aiNewList, 0, iNewSize);
		return new FloatList(aiNewList, m_iCapacityIncrement);
	}

	/**
	 * Grows only when the array is shorter than iNumElements; otherwise the array is left as is.
	 */
	public void ensureCapacity(int iNumElements) {

		float[] aValues = m_aflValues;
		int iSize = aValues.length;
		if (iSize < iNumElements) {
			// Allocate what the caller requested, or grow our list by a factor
			// of two (if no capacity increment was provided).
			int iNewCapacity = 0;
			// With no increment the length doubles, for example 10 to 20; with an increment of 6
			// it becomes 16.
			if (m_iCapacityIncrement == 0)
				iNewCapacity = iSize << 1;
			else
				iNewCapacity = iSize + m_iCapacityIncrement;
			// When one step is not enough, the request plus half the increment is used: length 10,
			// increment 6, request 30 gives 16, then 30 + 3 = 33.
			if (iNewCapacity < iNumElements)
				iNewCapacity = iNumElements + (m_iCapacityIncrement >>> 1);
			m_aflValues = new float[iNewCapacity];
			// Only the counted values are copied; spare slots in the new array start at 0.
			System.arraycopy(aValues, 0, m_aflValues, 0, m_iNumValues);
		}

	}

	public float firstElement() {
		if (m_iNumValues < 1)
			throw new ArrayIndexOutOfBoundsException();
		return m_aflValues[0];
	}

	public float lastElement() {
		if (m_iNumValues < 1)
			throw new ArrayIndexOutOfBoundsException();
		return m_aflValues[m_iNumValues-1];
	}

	/**
	 * Combines the values as 31 * code + value, starting from 1; int overflow simply wraps.
	 */
	public int hashCode() {
		int iCode = 1;
		Iterator iter = iterator();
		while (iter.hasNext()) {
			float i = iter.next();
			// Each float is truncated toward zero first, so [1.7, 2.2] hashes like [1, 2]: 31 + 1
			// = 32, then 992 + 2 = 994.
			iCode = 31*iCode + (int)i;
		}
		return iCode;
	}

	/**
	 * Inserts before an existing value, so index must be below the count; appending goes through
	 * add(float).
	 */
	public void add(int index, float value) {

		int iCount = m_iNumValues;
		if (index >= iCount)
			throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount-1));

		ensureCapacity(iCount + 1);

		float[] aValues = m_aflValues;
		// Runs from the top down so each value is moved before its slot is overwritten.
		for (int i = iCount; i > index; i--) {
			aValues[i] = aValues[i-1];
		}
		aValues[index] = value;
		m_iNumValues ++;

	}

	public boolean add(float value) {
		ensureCapacity(m_iNumValues + 1);
		m_aflValues[m_iNumValues] = value;
		m_iNumValues ++;
		return true;
	}

	/**
	 * Reserves one slot beyond the values being appended.
	 */
	public void addAll(float[] aValues) {
		int iSize = aValues.length;
		ensureCapacity(m_iNumValues + iSize + 1);
		System.arraycopy(aValues, 0, m_aflValues, m_iNumValues, iSize);
		m_iNumValues += iSize;
	}

	/**
	 * Reads the other list through get(), so only its counted values are taken.
	 */
	public void addAll(FloatList list) {
		int iSize = list.size();
		ensureCapacity(m_iNumValues + iSize);
		for (int i=0; i<iSize; i++)
			m_aflValues[m_iNumValues++] = list.get(i);
	}

	/**
	 * Opens a gap of aValues.length at index: [a,b,c] with index 1 and [x,y] gives [a,x,y,b,c].
	 */
	public void addAll(int index, float[] aValues) {

		int iCount = m_iNumValues;
		if (index >= iCount)
			throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount-1));

		ensureCapacity(iCount + aValues.length);

		float[] aiThisValues = m_aflValues;
		int iAddSize = aValues.length;

		// arraycopy handles the overlapping ranges as if through a temporary copy, so the tail
		// moves intact.
		System.arraycopy(aiThisValues, index, aiThisValues, index + iAddSize, iCount - index);
		System.arraycopy(aValues, 0, aiThisValues, index, iAddSize);
		m_iNumValues += iAddSize;

	}

	public int indexOf(float value) {
		int idx = 0;
		float[] aValues = m_aflValues;
		int iSize = m_iNumValues;
		while ( (idx < iSize) && (aValues[idx] != value) )
			idx++;
		if (idx >= iSize)
			idx = -1;
		return idx;
	}
	/**
	 * Scans forward from iStartIndex inclusive and returns -1 when the end of the counted values
	 * is reached.
	 */
	public int indexOf(float value, int iStartIndex) {
		int idx = iStartIndex;
		float[] aValues = m_aflValues;
		int iSize = m_iNumValues;
		while ( (idx < iSize) && (aValues[idx] != value) )
			idx++;
		if (idx >= iSize)
			idx = -1;
		return idx;
	}

	/**
	 * Lengths must match, then values are compared pairwise with float !=, so NaN never matches
	 * itself while 0.0 matches -0.0.
	 */
	public boolean equals(FloatList otherList) {
		int iThisSize = m_iNumValues;
		if (otherList.size() != iThisSize)
			return false;
		float[] aiThisValues = m_aflValues;
		float[] aiOtherValues = otherList.m_aflValues;
		for (int i=0; i<iThisSize; i++)
			if (aiThisValues[i] != aiOtherValues[i])
				return false;
		return true;
	}

	/**
	 * Anything that is not a FloatList, including null, is unequal.
	 */
	public boolean equals(Object obj) {
		return (obj instanceof FloatList) && equals((FloatList) obj);
	}

	public Iterator iterator() {
		return new Iterator();
	}

	/**
	 * Each requested value needs only one match, so duplicates in aValues are fine; an empty array
	 * gives true.
	 */
	public boolean containsAll(float[] aValues) {
		float[] aiThisValues = m_aflValues;
		int iSize = m_iNumValues;
		for (int j=0; j<aValues.length; j++) {
			float value = aValues[j];
			boolean fFound = false;
			for (int i=0; i<iSize; i++) {
				if (aiThisValues[i] == value) {
					fFound = true;
					break;
				}
			}
			if (!fFound)
				return false;
		}
		return true;
	}

	/**
	 * Shrinks the array to exactly the count; an empty list keeps its current array.
	 */
	public void trimToSize() {
		float[] aValues = m_aflValues;
		int iSize = aValues.length;
		if (iSize > m_iNumValues && m_iNumValues > 0) {
			m_aflValues = new float[m_iNumValues];
			System.arraycopy(aValues, 0, m_aflValues, 0, m_iNumValues);
		}
	}

	/**
	 * Sets the array length and the count. Added values are 0, and values past the new length
	 * are lost.
	 */
	public void setSize(int iSize) {
		// Always allocates exactly iSize slots: with 5 values, setSize(3) keeps the first three,
		// while setSize(8) keeps five and counts slots 5 to 7 as 0.
		float[] aiOldValues = m_aflValues;
		m_aflValues = new float[iSize];
		System.arraycopy(aiOldValues, 0, m_aflValues, 0, (iSize < m_iNumValues ? iSize : m_iNumValues));
		m_iNumValues = iSize;
	}

	/**
	 * Copies only the counted values, so the clone and this list never share an array.
	 */
	public Object clone() {
		float[] aValues = new float[m_iNumValues];
		System.arraycopy(m_aflValues, 0, aValues, 0, aValues.length);
		return new FloatList(aValues, m_iCapacityIncrement);
	}

	public boolean isEmpty() {
		return (m_iNumValues >= 1 ? false : true);
	}

	/**
	 * Shifts the later values left by one; only when the last value is removed is its slot zeroed.
	 */
	public float removeValueAt(int index) {
		float value = m_aflValues[index];
		if (index != m_iNumValues - 1)
			System.arraycopy(m_aflValues, index + 1, m_aflValues, index, m_iNumValues - index - 1);
		else
			m_aflValues[index] = 0;
		m_iNumValues --;
		return value;
	}

	/**
	 * Removes just the first match and reports whether one was found.
	 */
	public boolean remove(float value) {
		float[] aValues = m_aflValues;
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
	 * Removes every occurrence of each value in aValues.
	 */
	public boolean removeAll(float[] aValues) {
		float[] aiThisValues = m_aflValues;
		int iNumValues = m_iNumValues;
		int iOtherSize = aValues.length;
		boolean fTotalModified = false;
		for (int j=0; j<iOtherSize; j++) {
			float value = aValues[j];
			for (int i=0; i<iNumValues && i>-1; i++) {
				if (aiThisValues[i] == value) {
					removeValueAt(i);
					// Steps back so the value shifted into slot i is tested, and the bound is
					// refreshed because the count dropped.
					i--;
					iNumValues = m_iNumValues;
					fTotalModified = true;
				}
			}
		}
		return fTotalModified;
	}

	public float[] toArray() {
		return toArray(new float[m_iNumValues]);
	}

	/**
	 * The given array must hold at least size() values; it is filled from slot 0 and returned.
	 */
	public float[] toArray(float[] aValues) {
		System.arraycopy(m_aflValues, 0, aValues, 0, m_iNumValues);
		return aValues;
	}

	/**
	 * Bounds are those of the backing array, not of the count.
	 */
	public float get(int index) {
		return m_aflValues[index];
	}

	public float set(int index, float value) {
		float oldValue = m_aflValues[index];
		m_aflValues[index] = value;
		return oldValue;
	}

	public FloatList() {
		this(10, 0);
	}

	public FloatList(int iInitialCapacity) {
		this(iInitialCapacity, 0);
	}

	/**
	 * Starts empty; an increment of 0 selects doubling in ensureCapacity.
	 */
	public FloatList(int iInitialCapacity, int iCapacityIncrement) {
		m_aflValues = new float[iInitialCapacity];
		m_iCapacityIncrement = iCapacityIncrement;
	}

	public FloatList(float[] aInitialData) {
		this(aInitialData, 0);
	}

	/**
	 * The given array becomes the backing store without copying, so writes through set() show in
	 * it until the list grows.
	 */
	public FloatList(float[] aInitialData, int iCapacityIncrement) {
		m_aflValues = aInitialData;
		m_iNumValues = m_aflValues.length;
		m_iCapacityIncrement = iCapacityIncrement;
	}

	public boolean contains(float value) {
		float[] aValues = m_aflValues;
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
	 * Zeroes the slots that were counted so later growth or setSize sees 0 there.
	 */
	public void clear() {
		float[] aValues = m_aflValues;
		int iSize = m_iNumValues;
		m_iNumValues = 0;
		for (int i=0; i<iSize; i++)
			aValues[i] = 0;
	}

	/**
	 * Searches backward from the last counted value; -1 results when nothing matches.
	 */
	public int lastIndexOf(float value) {
		int idx = m_iNumValues - 1;
		float[] aValues = m_aflValues;
		while ( (idx >= 0) && (aValues[idx] != value) )
			idx--;
		return idx;
	}

	/**
	 * Searches backward from iStartIndex inclusive, ignoring the count.
	 */
	public int lastIndexOf(float value, int iStartIndex) {
		int idx = iStartIndex;
		float[] aValues = m_aflValues;
		while ( (idx >= 0) && (aValues[idx] != value) )
			idx--;
		return idx;
	}

}
