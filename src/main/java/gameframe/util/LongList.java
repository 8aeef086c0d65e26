/*
 * Stores primitive long values in a growable array, avoiding boxing. m_alValues is the backing
 * array and m_iNumValues counts the used slots at its front. Each add path calls ensureCapacity
 * before writing, so the array grows by doubling or by the fixed increment. Searches, equality,
 * hashing and copies look only at the used slots. The inner Iterator reads the live fields, so it
 * sees changes made during iteration.
 */
package gameframe.util;

import java.util.NoSuchElementException;

/**
 * A growable list of primitive long values.
 */
public class LongList {
    //
    // Package: -------------------------------------------------------
    //
    long[] m_alValues = null;
    /**
     * Number of used slots; slots from this index to the array end are spare capacity, zeroed when
     * removeValueAt or clear frees them.
     */
    int m_iNumValues = 0;

    //
    // Private: -------------------------------------------------------
    //
    private int m_iCapacityIncrement = 0;
    /**
     * Copies the half-open range [iFromIndex, iToIndex) into a new array, so a range from 2 to 5
     * gives an independent list of three values.
     */
    public LongList subList(int iFromIndex, int iToIndex) {
        int iNewSize = iToIndex - iFromIndex;
        long[] aiNewList = new long[iNewSize];
        System.arraycopy(m_alValues, iFromIndex, aiNewList, 0, iNewSize);
        return new LongList(aiNewList,
            m_iCapacityIncrement);
    }
    /**
     * Ensures that the capacity of the list is at least of the
     * iNumElements passed in.  If not a new array is allocated
     * and the old array copied into the new array.
     *
     * @param   iNumElements The number of elements that need to fit in the list.
     */    
    public void ensureCapacity(int iNumElements) {
        long[] aValues = m_alValues;
        int iSize = aValues.length; 
        if(iSize < iNumElements) {
            int iNewCapacity = 0;
            // With no increment the capacity doubles, so a 10-slot array asked for 11 grows to 20.
            // A zero-length array doubles to 0, which the next check corrects.
            if(m_iCapacityIncrement == 0) { iNewCapacity = iSize << 1; }
            else                          { iNewCapacity = iSize + m_iCapacityIncrement; }
            if(iNewCapacity < iNumElements) {
                // When one growth step is not enough, as when 50 slots are needed from a 10-slot
                // array, size to the request plus half the increment.
                iNewCapacity = iNumElements +
                    (m_iCapacityIncrement >>> 1);
            }
            m_alValues = new long[iNewCapacity];
            // Only the used slots are copied; the rest of the new array stays zero.
            System.arraycopy(aValues, 0,
                m_alValues, 0, m_iNumValues);
        }
    }
    public long firstElement() {
        if(m_iNumValues < 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return m_alValues[0];
    }
    public long lastElement() {
        if(m_iNumValues < 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return m_alValues[m_iNumValues-1];
    }
    public int hashCode() {
        int iCode = 1;
        Iterator iter = iterator();
        while(iter.hasNext()) {
            long i = iter.next();
            // Uses the 31-multiplier scheme of java.util.List hashes on the low 32 bits of each
            // value, so lists that compare equal hash alike.
            iCode = 31*iCode + (i==0 ? 0 : (int)i);
        }
        return iCode;
    }
    public void add(int index, long value) {
        int iCount = m_iNumValues;
        // Inserting needs an existing position below size(); appending goes through add(long).
        if(index >= iCount) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount-1));
        }
        ensureCapacity(iCount + 1);
        long[] aValues = m_alValues;
        // Shifts from the end backwards so each value moves into a slot already vacated. Inserting
        // X at index 1 into 1,2,3 gives 1,2,2,3 and then 1,X,2,3.
        for(int i=iCount; i>index; i--) {
            aValues[i] = aValues[i-1];
        }
        aValues[index] = value;
        ++m_iNumValues;
    }
    public boolean add(long value) {
        ensureCapacity(m_iNumValues + 1);
        m_alValues[m_iNumValues] = value;
        ++m_iNumValues;
        return true;
    }
    public void addAll(long[] aValues) {
        int iSize = aValues.length;
        ensureCapacity(m_iNumValues+iSize + 1);
        System.arraycopy(aValues, 0, m_alValues, m_iNumValues, iSize);
        m_iNumValues += iSize;
    }
    public void addAll(LongList list) {
        int iSize = list.size();
        ensureCapacity(m_iNumValues+iSize);
        for (int i=0; i<iSize; i++) {
            m_alValues[m_iNumValues++] = list.get(i);
        }
    }
    public void addAll(int index, long[] aValues) {
        int iCount = m_iNumValues;
        if(index >= iCount) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount-1));
        }
        ensureCapacity(iCount + aValues.length);
        long[] aiThisValues = m_alValues;
        int iAddSize = aValues.length;
        // Moves the tail up first to open a gap of iAddSize slots; arraycopy handles overlapping
        // ranges as if through a temporary copy.
        System.arraycopy(aiThisValues, index,
            aiThisValues, index+iAddSize, iCount-index);
        System.arraycopy(aValues, 0,
            aiThisValues, index, iAddSize);
        m_iNumValues += iAddSize;
    }
    public int indexOf(long value) {
        int idx = 0;
        long[] aValues = m_alValues;
        int iSize = m_iNumValues;
        while(idx < iSize) {
            if(aValues[idx] == value) {
                break;
            }
            idx++;
        }
        // A full scan with no match leaves idx equal to the size, which maps to -1.
        if(idx >= iSize) { idx = -1; }
        return idx;
    }
    /**
     * Searches forward from iStartIndex; a start at or past size() returns -1 without reading any
     * slot.
     */
    public int indexOf(long value, int iStartIndex) {
        int idx = iStartIndex;
        long[] aValues = m_alValues;
        int iSize = m_iNumValues;
        while(idx < iSize) {
            if(aValues[idx] == value) {
                break;
            }
            idx++;
        }
        if(idx >= iSize) { idx = -1; }
        return idx;
    }
    /**
     * Compares only the used slots.
     */
    public boolean equals(LongList otherList) {
        int iThisSize = m_iNumValues;
        if(otherList.size() != iThisSize) {
            return false;
        }
        long[] aiThisValues = m_alValues;
        // Reads the other list's array directly; the earlier size check keeps the loop inside its
        // used slots.
        long[] aiOtherValues = otherList.m_alValues;
        for(int i=0; i<iThisSize; i++) {
            if(aiThisValues[i] != aiOtherValues[i]) {
                return false;
            }
        }
        return true;
    }
    public boolean equals(Object obj) {
        // Any non-LongList, including null, is unequal; the overload above does the comparison.
        return (obj instanceof LongList) && equals((LongList) obj);
    }
    public Iterator iterator() {
        return new Iterator();
    }
    public boolean containsAll(long[] aValues) {
        boolean fFound;
        long value;
        long[] aiThisValues = m_alValues;
        int iSize = m_iNumValues;
        for(int j=0; j<aValues.length; j++) {
            value = aValues[j];
            fFound = false;
            for(int i=0; i<iSize; i++) {
                if(aiThisValues[i] == value) {
                    fFound = true;
                    break;
                }
            }
            if(!fFound) { return false; }
        }
        return true;
    }
    public void trimToSize() {
        long[] aValues = m_alValues;
        int iSize = aValues.length;
        // Shrinks only when spare slots exist and the list is non-empty, so an empty list keeps
        // its array.
        if(iSize > m_iNumValues && m_iNumValues > 0) {
            m_alValues = new long[m_iNumValues];
            System.arraycopy(aValues, 0, m_alValues, 0, m_iNumValues);
        }
    }
    public void setSize(int iSize) {
        long[] aiOldValues = m_alValues;
        m_alValues = new long[iSize];
        // Copies the smaller of the new size and the old count, so setting 3 on a list of 5 keeps
        // the first 3 values.
        System.arraycopy(aiOldValues, 0, m_alValues, 0,
            iSize < m_iNumValues ? iSize : m_iNumValues);
        // The count becomes iSize: growing adds values of 0, and the dropped values are not kept.
        m_iNumValues = iSize;
    }

    public Object clone() {
        // The copy holds only the used slots, so the clone starts full and grows on its first add.
        long[] aValues = new long[m_iNumValues];
        System.arraycopy(m_alValues, 0, aValues, 0, aValues.length);
        return new LongList(aValues,
            m_iCapacityIncrement);
    }


    public boolean isEmpty() {
        if(m_iNumValues >= 1) { return false; }
        return true;
    }


    public long removeValueAt(int index) {
        long value = m_alValues[index];
        // Removing the last value needs no shift; otherwise the values after index move down one
        // slot.
        if(index != m_iNumValues - 1) {
            System.arraycopy(m_alValues, index+1,
                m_alValues, index, m_iNumValues-index-1);
        }
        // Zeroes the vacated last slot so the spare area stays zero.
        m_alValues[m_iNumValues - 1] = 0;
        -- m_iNumValues;
        return value;
    }


    public boolean remove(long value) {
        long[] aValues = m_alValues;
        int iSize = m_iNumValues;
        boolean fModified = false;
        for(int i=0; i<iSize; i++) {
            if(aValues[i] == value) {
                removeValueAt(i);
                fModified = true;
                break;
            }
        }
        return fModified;
    }
    public boolean removeAll(long[] aValues) {
        long[] aiThisValues = m_alValues;
        int iNumValues = m_iNumValues;
        int iOtherSize = aValues.length;
        boolean fModified;
        boolean fTotalModified = false;
        long value;
        for(int j=0; j<iOtherSize; j++) {
            value = aValues[j];
            fModified = false;
            // After a removal i steps back so the value that moved into slot i is checked too;
            // removing 7 from 7,7,3 clears both 7s.
            for(int i=0; i<iNumValues && i>-1; i++) {
                if(aiThisValues[i] == value) {
                    removeValueAt(i);
                    i--;
                    // The list shrank, so the loop bound is refreshed from the count.
                    iNumValues = m_iNumValues;
                    fModified = true;
                }
            }
            if(fModified) { fTotalModified = true; }
        }
        return fTotalModified;
    }
    public long[] toArray() {
        return toArray(new long[m_iNumValues]);
    }
    /**
     * The target must hold at least size() values; its slots past the count are left as they were.
     */
    public long[] toArray(long[] aValues) {
        System.arraycopy(m_alValues, 0, aValues, 0, m_iNumValues);
        return aValues;
    }
    public long get(int index) {
       // Bounds are checked against the backing array, not the count, so callers must keep index
       // below size().
       return m_alValues[index];
    }
    public long set(int index, long value) {
        long oldValue = m_alValues[index];
        m_alValues[index] = value;
        return oldValue;
    }
    public LongList() {
       this(10, 0);
    }
    public LongList(int iInitialCapacity) {
        this(iInitialCapacity, 0);
    }
    public LongList(int iInitialCapacity, int iCapacityIncrement) {
        m_alValues = new long[iInitialCapacity];
        m_iCapacityIncrement = iCapacityIncrement;
    }
    public LongList(long[] aInitialData) {
        this(aInitialData, 0);
    }
    public LongList(long[] aInitialData, int iCapacityIncrement) {
        // The passed array becomes the backing store as it is, and its whole length counts as
        // used.
        m_alValues = aInitialData;
        m_iNumValues = m_alValues.length;
        m_iCapacityIncrement = iCapacityIncrement;
    }
    public boolean contains(long value) {
        long[] aValues = m_alValues;
        int iSize = m_iNumValues;
        for(int i=0; i<iSize; i++) {
            if(aValues[i] == value) { return true; }
        }
        return false;
    }
    public int size() {
        return m_iNumValues;
    }
    public void clear() {
        long[] aValues = m_alValues;
        int iSize = m_iNumValues;
        m_iNumValues = 0;
        for(int i=0; i<iSize; i++) {
            aValues[i] = 0;
        }
    }
    public int lastIndexOf(long value) {
        // The loop ends at -1 when no slot matches, so no separate not-found step is needed.
        int idx = m_iNumValues - 1;
        long[] aValues = m_alValues;
        while(idx >= 0) {
            if(aValues[idx] == value) {
                break;
            }
            idx--;
        }
        return idx;
    }
    /**
     * Scans backward from iStartIndex, which must be below the array length.
     */
    public int lastIndexOf(long value, int iStartIndex) {
        int idx = iStartIndex;
        long[] aValues = m_alValues;
        while(idx >= 0) {
            if(aValues[idx] == value) {
                break;
            }
            idx--;
        }
        return idx;
    }
    /**
     * Tracks the index last returned, starting at -1, and compares it with the live count on each
     * call.
     */
    public class Iterator {
        private int m_iLastIndex;
        public Iterator() {
            m_iLastIndex = -1;
        }
        public boolean hasNext() {
            if(m_iLastIndex >= (m_iNumValues-1)) { return false; }
            return true;
        }
        public long next() {
            if(hasNext()) {
                m_iLastIndex += 1;
                return m_alValues[m_iLastIndex];
            }
            throw new NoSuchElementException();
        }
    }
}
