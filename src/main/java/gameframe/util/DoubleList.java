package gameframe.util;

import java.util.NoSuchElementException;

/**
 * Implements a basic expanding Double list.
 */
public class DoubleList {
   /**
    * Values live in the first m_iNumValues slots of this array; its length is the capacity, and
    * slots past the count are spare room.
    */
   double[] m_adValues = null;
   /**
    * Number of live values, never greater than m_adValues.length. Searches and copies are bounded
    * by this count, not by the array length.
    */
   int m_iNumValues = 0;
   /**
    * Zero means grow by doubling; any other value is added to the capacity on each growth.
    */
   private int m_iCapacityIncrement = 0;

   /**
    * Constructs an empty list.
    *
    */
   public DoubleList() {
      this(10, 0);
   }

   /**
    * Constructs an empty list with the specified initial capacity.
    *
    * @param iInitialCapacity   The initial capacity.
    */
   public DoubleList(int iInitialCapacity) {
      this(iInitialCapacity, 0);
   }

   /**
    * Constructs an empty list with the specified initial capacity and capacity increment.
    *
    * @param iInitialCapacity   The initial capacity.
    * @param iCapacityIncrement  The amount by which the capacity is increased when overflow occurs.
    */
   public DoubleList(int iInitialCapacity, int iCapacityIncrement) {
      m_adValues = new double[iInitialCapacity];
      m_iCapacityIncrement = iCapacityIncrement;
   }

   /**
    * Constructs a vector from an array.
    *
    * @param aInitialData   The initial array.
    */
   public DoubleList(double[] aInitialData) {
      this(aInitialData, 0);
   }

   /**
    * Constructs a vector from an array with a specific capacity increment.
    *
    * @param aInitialData   The initial array.
    * @param iCapacityIncrement  The amount by which the capacity is increased when overflow occurs.
    */
   public DoubleList(double[] aInitialData, int iCapacityIncrement) {
      // The given array becomes the backing store without copying, so writes through either one
      // are seen by the other until growth replaces it. Every slot counts as a value, so the list
      // starts full.
      m_adValues = aInitialData;
      m_iNumValues = m_adValues.length;
      m_iCapacityIncrement = iCapacityIncrement;
   }

   /**
    * Returns a view of a portion of this list between the specified "from" and "to" indexes.
    *
    * @param iFromIndex  Starting index
    * @param iToIndex    Ending index
    *
    * @return New list with the contents of the requested sublist
    */
   public DoubleList subList(int iFromIndex, int iToIndex) {
      // Values are copied, so the new list shares no storage with this one. subList(2, 5) holds
      // positions 2, 3 and 4; iToIndex below iFromIndex throws NegativeArraySizeException.
      int iNewSize = iToIndex - iFromIndex;
      double[] aiNewList = new double[iNewSize];
      System.arraycopy(m_adValues, iFromIndex, aiNewList, 0, iNewSize);
      return (new DoubleList(aiNewList, m_iCapacityIncrement));
   }

   /**
    * Increases the capacity of this vector, if necessary, to ensure
    * that it can hold at least the number of components specified by
    * the minimum capacity argument.
    *
    * @param iNumElements  Requested capacity
    */
   public void ensureCapacity(int iNumElements) {
      double[] aValues = m_adValues;
      int iSize = aValues.length;
      if (iSize < iNumElements) {
         int iNewCapacity = 0;
         if (m_iCapacityIncrement == 0) {
            // Default to doubling the size, if the capacity increment is 0.
            iNewCapacity = iSize << 1;
         } else {
            iNewCapacity = iSize + m_iCapacityIncrement;
         }
         // Examples: capacity 10, increment 0, need 11 gives 20. Capacity 10, increment 4, need
         // 25: 14 is too small, so 25 + 2 = 27. A list built with capacity 0 doubles to 0, so this
         // branch then gives exactly the request.
         if (iNewCapacity < iNumElements) {
            // If the new size is still less than what is desired, add half
            // the capacity increment to the number of desired elements.
            iNewCapacity = iNumElements + (m_iCapacityIncrement >>> 1);
         }
         m_adValues = new double[iNewCapacity];
         // Only the live values are carried over; the spare slots in the new array start at 0.
         System.arraycopy(aValues, 0, m_adValues, 0, m_iNumValues);
      }
   }

   /**
    * Returns true if this list is empty.
    *
    * @return true if the list is empty.
    */
   public boolean isEmpty() {
      if (m_iNumValues >= 1) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Returns the number of values in this list.
    *
    * @return The number of values.
    */
   public int size() {
      return m_iNumValues;
   }

   /**
    * Returns the first double in this list.
    *
    * @return First double in this list.
    *
    */
   public double firstElement() {
      // An empty list throws ArrayIndexOutOfBoundsException here, not NoSuchElementException.
      if (m_iNumValues < 1) {
         throw new ArrayIndexOutOfBoundsException();
      }
      return m_adValues[0];
   }

   /**
    * Returns the last double in this list.
    *
    * @return Last double in this list.
    *
    */
   public double lastElement() {
      if (m_iNumValues < 1) {
         throw new ArrayIndexOutOfBoundsException();
      }
      return m_adValues[m_iNumValues - 1];
   }

   /**
    * Returns a hash code value for the object.
    *
    * @return Hash code for this list based on its values.
    */
   public int hashCode() {
      int iCode = 1;
      Iterator iter = iterator();
      while (iter.hasNext()) {
         double i = iter.next();

         // The cast drops the fraction, so 2.5 and 2.9 hash alike. For the single value 2.5 the
         // code is 31 * 1 + 2 = 33. An empty list hashes to 1.
         iCode = (31 * iCode + (int)i);
      }
      return iCode;
   }

   /**
    * Removes all of the components from this vector and sets its new size to 0.
    *
    */
   public void clear() {
      double[] aValues = m_adValues;
      int iSize = m_iNumValues;
      // Only the live slots are zeroed; the capacity is kept for reuse.
      m_iNumValues = 0;
      for (int i = 0; i < iSize; i++) {
         aValues[i] = 0;
      }
   }

   /**
    * Inserts the specified double at the specified position in this list.
    * The size of the list is increased by one. Shifts any values at or
    * after <i>index</i> to the right by one.
    *
    * @param index  Position where double will be inserted, range is [0, size - 1].
    * @param value  Double to be inserted
    */
   public void add(int index, double value) {
     int iCount = m_iNumValues;
     // The index must name an existing value, so an empty list rejects every index and appending
     // goes through add(double).
     if (index >= iCount) {
        // Throw exception if the index is above the last value in the list.
        throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));
     }
     ensureCapacity(iCount + 1);
     double[] aValues = m_adValues;
     int i;
     // Shifting from the end backwards moves each value before its slot is overwritten.
     for (i = iCount;i > index; i--) {
       aValues[i] = aValues[i - 1];
     }
     aValues[index] = value;
     ++m_iNumValues;
   }

   /**
    * Adds double to list. Returns true.
    *
    * @param value  Double to append to this list.
    *
    * @return This method always returns true.
    */
   public boolean add(double value) {
      ensureCapacity(m_iNumValues + 1);
      m_adValues[m_iNumValues] = value;
      ++m_iNumValues;
      return true;
   }

   /**
    * Appends all of the doubles in the specified double source array
    * to the end of this list. The utility addAll(int,double[]) can be used to
    * place a range of values in the middle of the target list.
    *
    * @param aValues  Array of doubles to be added to the end of the list.
    */
   public void addAll(double[] aValues) {
      int iSize = aValues.length;
      // Reserves one slot beyond the appended values. A null array throws NullPointerException.
      ensureCapacity(m_iNumValues + iSize + 1);
      System.arraycopy(aValues, 0, m_adValues, m_iNumValues, iSize);
      m_iNumValues += iSize;
   }

   /**
    * Appends all of the doubles in the specified list to the end of this list.
    *
    * @param list  List of doubles to be added to the end of this list.
    */
   public void addAll(DoubleList list) {
      // The count is read once before the loop, so appending a list to itself copies its original
      // values exactly once.
      int iSize = list.size();
      ensureCapacity(m_iNumValues + iSize);
      for (int i = 0;i < iSize; i++) {
         m_adValues[m_iNumValues++] = list.get(i);
      }
   }

   /**
    * Appends all of the doubles in the specified array to this list,
    * beginning at the <i>index</i> position. The utility addAll(double[]) can be used
    * to add a range of values to the end of this list.
    *
    * @param index   In-list index position at which to begin adding the double range.
    * @param aValues Source double array.
    *
    */
   public void addAll(int index, double[] aValues) {
      int iCount = m_iNumValues;
      // As with add(int, double), index must be below size(); an index equal to size() throws.
      if (index >= iCount) {
         // Throw exception if the index is above the last value in the list.
         throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));
      }
      // Growing must come first, since the shift writes up to slot iCount + aValues.length - 1.
      // System.arraycopy handles the overlapping ranges of the shift as if through a temporary
      // copy.
      ensureCapacity(iCount + aValues.length);
      double[] aiThisValues = m_adValues;
      int iAddSize = aValues.length;

      // Shift all values after the requested index to the right.
      System.arraycopy(aiThisValues, index, aiThisValues, 
                       index + iAddSize, iCount - index);
      // Insert the new values into this list array.
      System.arraycopy(aValues, 0, aiThisValues, index, iAddSize);
      // Update the list count to reflect the added values.
      m_iNumValues += iAddSize;
   }

   /**
    * Tests if the specified double is contained in the list.
    *
    * @param value  Double to be tested.
    */
   public boolean contains(double value) {
      // Values are compared with ==, so NaN is never found, and 0.0 matches -0.0. The same holds
      // for every search and removal here.
      double[] aValues = m_adValues;
      int iSize = m_iNumValues;
      for (int i = 0; i < iSize; i++) {
         if (aValues[i] == value) {
            return true;
         }
      }
      return false;
   }

   /**
    * Searches for the first occurence of the given double.
    *
    * @param value  Double to search for.
    *
    * @return  The index of the first occurrence of the double in the list;
    *          returns -1 if the double is not found.
    */
   public int indexOf(double value) {
      int idx = 0;
      double[] aValues = m_adValues;
      int iSize = m_iNumValues;
      while ((idx < iSize) && (aValues[idx] != value)) {
         idx++;
      }
      if (idx >= iSize) {
         idx = -1;
      }
      return idx;
   }

   /**
    * Searches for the first occurence of the given double, beginning the search at index.
    *
    * @param value   Double to search for.
    * @param iStartIndex   Index of where to start the search.
    *
    * @return   The index of the first occurrence of the argument in the list at position
    *           index or later in the list;  returns -1 if the value is not found.
    */
   public int indexOf(double value, int iStartIndex) {
      // A start at or beyond size() returns -1 without reading the array.
      int idx = iStartIndex;
      double[] aValues = m_adValues;
      int iSize = m_iNumValues;
      while ((idx < iSize) && (aValues[idx] != value)) {
         idx++;
      }
      if (idx >= iSize) {
         idx = -1;
      }
      return idx;
   }

   /**
    * Tests a list against this list.
    *
    * @param otherList  List to compare to this list.
    *
    * @return  Returns true if the given list's values match those of this list.
    */
   public boolean equals(DoubleList otherList) {
      // Only live values are compared, with ==, so a list holding NaN never equals even
      // itself. A null argument throws NullPointerException.
      int iThisSize = m_iNumValues;
      if (otherList.size() != iThisSize) {
         return false;
      }
      double[] aiThisValues = m_adValues;
      double[] aiOtherValues = otherList.m_adValues;
      for (int i = 0;i < iThisSize; i++) {
         if (aiThisValues[i] != aiOtherValues[i]) {
            return false;
         }
      }
      return true;
   }

   public boolean equals(Object obj) {
      return (obj instanceof DoubleList) && equals((DoubleList) obj);
   }

   /**
    * Provides an iterator for this list.
    *
    * @return An Iterator object.
    */
   public Iterator iterator() {
      return new Iterator();
   }

   /**
    * Returns the last occurrence of <i>value</i> within the list.
    *
    * @param value  Double to search for.
    *
    * @return      The index of the last occurrence of the value, or -1 if the
    *              value is not in the list.
    */
   public int lastIndexOf(double value) {
      // Running off the front leaves idx at -1, which is also the not-found result; an empty list
      // returns -1 at once.
      int idx = m_iNumValues - 1;
      double[] aValues = m_adValues;
      while ((idx >= 0) && (aValues[idx] != value)) {
         idx--;
      }
      return idx;
   }

   /**
    * Returns the last occurrence of <i>value</i> within the list, searching backward from
    * iStartIndex.
    *
    * @param value       Double to search for.
    * @param iStartIndex   Index of where to start the backward search.
    *
    * @return      The index of the last occurrence of the value, or -1 if the
    *              value is not in the searched portion of the list.
    */
   public int lastIndexOf(double value, int iStartIndex) {
      int idx = iStartIndex;
      double[] aValues = m_adValues;
      while ((idx >= 0) && (aValues[idx] != value)) {
         idx--;
      }
      return idx;
   }

   /**
    * Tests if this list contains all of the doubles in the specified source array.
    *
    * @param aValues  Values to search for.
    */
   public boolean containsAll(double[] aValues) {
      double[] aiThisValues = m_adValues;
      int iSize = m_iNumValues;
      // An empty argument array gives true. Each value needs only one match, so duplicates in
      // aValues need not repeat in this list.
      for (int j = 0; j < aValues.length; j++) {
         double value = aValues[j];
         boolean fFound = false;
         for (int i = 0; i < iSize; i++) {
            if (aiThisValues[i] == value) {
               fFound = true;
               break;
            }
         }
         if (!fFound) {
            return false;
         }
      }
      return true;
   }

   /**
     * Trims the list size to the current number of values (size).  This will require that
     * capacity increase on the next add/insert.
     *
     */
   public void trimToSize() {
      double[] aValues = m_adValues;
      int iSize = aValues.length;
      // An empty list keeps its array. After trimming, the next add triggers growth.
      if ((iSize > m_iNumValues) && (m_iNumValues > 0)) {
         m_adValues = new double[m_iNumValues];
         System.arraycopy(aValues, 0, m_adValues, 0, m_iNumValues);
      }
   }

   /**
    * Changes the size of this vector.  If the new size is greater than the current size, new
    * values added to the end of the array are set to 0.  If the new size is less than the current
    * size, all values after the new size will be lost.
    *
    * @param iSize  New list size.
    *
    */
   public void setSize(int iSize) {
      double[] aiOldValues = m_adValues;
      // The new array is exactly iSize long and receives at most iSize of the live values. The count
      // becomes iSize: growing appends values set to 0 at the end. A
      // negative size throws NegativeArraySizeException.
      m_adValues = new double[iSize];
      System.arraycopy(aiOldValues, 0, m_adValues, 0, ((iSize < m_iNumValues) ? iSize : m_iNumValues));
      if (iSize != m_iNumValues) {
         m_iNumValues = iSize;
      }
   }

   /**
    * Returns a clone of this vector.
    *
    * @return A copy of this vector.
    */
   public Object clone() {
      // The copy is sized to the live values only, so the clone starts full and grows on its first
      // add.
      double[] aValues = new double[m_iNumValues];
      System.arraycopy(m_adValues, 0, aValues, 0, aValues.length);
      return new DoubleList(aValues, m_iCapacityIncrement);
   }

   /**
    * Changes the double at position <i>index</i> to the specified double.
    *
    * @param index  Position to be changed.
    * @param value  New double value.
    *
    * @return Changed double.
    */
   public double set(int index, double value) {
      double oldValue = m_adValues[index];
      m_adValues[index] = value;
      return oldValue;
   }

   /**
    * Returns the specified list value.
    *
    * @param index  Requested value position.
    *
    * @return Requested value at <i>index</i> position.
    */
   public double get(int index) {
      return m_adValues[index];
   }

   /**
    * Returns a new array holding a copy of this list's values.
    *
    * @return Array of this list's values.
    */
   public double[] toArray() {
      return toArray(new double[m_iNumValues]);
   }

   /**
    * Copies the values of this list into the specified array.
    *
    * @param aValues  Double array to which values will be copied.
    *
    * @return A reference to the specified array.
    */
   public double[] toArray(double[] aValues) {
      // aValues must hold at least size() values, or arraycopy throws IndexOutOfBoundsException.
      // The same array is returned, and its slots past size() are left untouched.
      System.arraycopy(m_adValues, 0, aValues, 0, m_iNumValues);
      return aValues;
   }

   /**
    * Removes the first occurrence of the parameter <i>value</i> from this list.
    *
    * @param value  The value to remove.
    *
    * @return Returns true if a value was removed.
    */
   public boolean remove(double value) {
     double[] aValues = m_adValues;
     int i;
     int iSize = m_iNumValues;
     boolean fModified = false;
     // Stops at the first match, so only one occurrence is removed.
     for (i = 0;i < iSize; i++) {
       if (aValues[i] == value) {
         removeValueAt(i);
         fModified = true;
         break;
       }
     }
     return fModified;
   }

   /**
    * Removes the value at position <i>index</i> from this list.
    *
    * @param index  Index of value to be removed.
    *
    * @return The removed value.
    */
   public double removeValueAt(int index) {
     double value = m_adValues[index];
     // Later values move left by one: with size 5, removing index 1 moves 3 values. Removing the
     // last value just zeroes its slot.
     if (index != (m_iNumValues - 1)) {
        System.arraycopy(m_adValues, index + 1, m_adValues, index,
                         (m_iNumValues - index - 1));
     } else {
        m_adValues[index] = 0;
     }

     m_iNumValues--;
     return value;
   } 

   /**
    * Removes from this list all of its values that are contained in the specified double array.
    *
    * @param aValues  Array containing values to be removed from this list.
    *
    * @return Returns true if this list changed as a result of <i>aValues</i> values being removed.
    */
   public boolean removeAll(double[] aValues) {
      // Removal never replaces the array, so this cached reference stays the live one throughout.
      double[] aiThisValues = m_adValues;
      int iNumValues = m_iNumValues;
      int i,j;
      int iOtherSize = aValues.length;
      boolean fTotalModified = false;
      for (j = 0; j < iOtherSize; j++) {
         double value = aValues[j];
         for (i = 0; ((i < iNumValues) && (i > -1)); i++) {
            if (aiThisValues[i] == value) {
               removeValueAt(i);
               // Recheck the same position, which now holds the next value.
               i--;
               // The count is re-read because each removal shortens the list.
               iNumValues = m_iNumValues;
               fTotalModified = true;
            }
         }
      }
      return fTotalModified;
   }

   /**
    * Reads the list's current count and array on every call, so values appended during iteration
    * are visited and removals shorten the walk. There is no remove operation.
    */
   public class Iterator {
     private int m_iLastIndex;
     public Iterator() {
       // -1 means nothing has been returned yet, so the first next() gives index 0.
       m_iLastIndex = -1;
     }
     public boolean hasNext() {
       if (m_iLastIndex >= (m_iNumValues - 1)) {
         return false;
       } else {
         return true;
       }
     }
     public double next() {
       if (hasNext()) {
         m_iLastIndex++;
         return m_adValues[m_iLastIndex];
       } else {
         throw new NoSuchElementException();
       }
     }
   }
}
