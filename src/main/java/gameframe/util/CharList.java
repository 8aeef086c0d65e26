package gameframe.util;

import java.util.NoSuchElementException;

/**
 * Implements a basic expanding Character list.
 */
public class CharList {
   /**
    * Values live in the first m_iNumValues slots of this array; its length is the capacity, and
    * slots past the count are spare room.
    */
   char[] m_achValues = null;
   /**
    * Number of live values, never greater than m_achValues.length. Searches and copies are bounded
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
   public CharList() {
      this(10, 0);
   }

   /**
    * Constructs an empty list with the specified initial capacity.
    *
    * @param iInitialCapacity   The initial capacity.
    */
   public CharList(int iInitialCapacity) {
      this(iInitialCapacity, 0);
   }

   /**
    * Constructs an empty list with the specified initial capacity and capacity increment.
    *
    * @param iInitialCapacity   The initial capacity.
    * @param iCapacityIncrement  The amount by which the capacity is increased when overflow occurs.
    */
   public CharList(int iInitialCapacity, int iCapacityIncrement) {
      m_achValues = new char[iInitialCapacity];
      m_iCapacityIncrement = iCapacityIncrement;
   }

   /**
    * Constructs a vector from an array.
    *
    * @param aInitialData   The initial array.
    */
   public CharList(char[] aInitialData) {
      this(aInitialData, 0);
   }

   /**
    * Constructs a vector from an array with a specific capacity increment.
    *
    * @param aInitialData   The initial array.
    * @param iCapacityIncrement  The amount by which the capacity is increased when overflow occurs.
    */
   public CharList(char[] aInitialData, int iCapacityIncrement) {
      // The given array becomes the backing store without copying, so writes through either one
      // are seen by the other until growth replaces it. Every slot counts as a value, so the list
      // starts full.
      m_achValues = aInitialData;
      m_iNumValues = m_achValues.length;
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
   public CharList subList(int iFromIndex, int iToIndex) {
      // Values are copied, so the new list shares no storage with this one. subList(2, 5) holds
      // positions 2, 3 and 4; iToIndex below iFromIndex throws NegativeArraySizeException.
      int iNewSize = iToIndex - iFromIndex;
      char[] aiNewList = new char[iNewSize];
      System.arraycopy(m_achValues, iFromIndex, aiNewList, 0, iNewSize);
      return (new CharList(aiNewList, m_iCapacityIncrement));
   }

   /**
    * Increases the capacity of this vector, if necessary, to ensure
    * that it can hold at least the number of components specified by
    * the minimum capacity argument.
    *
    * @param iNumElements  Requested capacity
    */
   public void ensureCapacity(int iNumElements) {
      char[] aValues = m_achValues;
      int iSize = aValues.length;
      // Does nothing when the array is already long enough; capacity never shrinks here.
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
         m_achValues = new char[iNewCapacity];
         // Only the live values are carried over; the spare slots in the new array start at 0.
         System.arraycopy(aValues, 0, m_achValues, 0, m_iNumValues);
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
    * Returns the first character in this list.
    *
    * @return First character in this list.
    *
    */
   public char firstElement() {
      // An empty list throws ArrayIndexOutOfBoundsException here, not NoSuchElementException.
      if (m_iNumValues < 1) {
         throw new ArrayIndexOutOfBoundsException();
      }
      return m_achValues[0];
   }

   /**
    * Returns the last character in this list.
    *
    * @return Last character in this list.
    *
    */
   public char lastElement() {
      if (m_iNumValues < 1) {
         throw new ArrayIndexOutOfBoundsException();
      }
      return m_achValues[m_iNumValues - 1];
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
         char i = iter.next();

         // For the values 'A', 'B' the code is 31 * (31 * 1 + 65) + 66 = 3042. An empty list
         // hashes to 1.
         iCode = (31 * iCode + (int)i);
      }
      return iCode;
   }

   /**
    * Removes all of the components from this vector and sets its new size to 0.
    *
    */
   public void clear() {
      char[] aValues = m_achValues;
      int iSize = m_iNumValues;
      // Only the live slots are zeroed; the capacity is kept for reuse.
      m_iNumValues = 0;
      for (int i = 0; i < iSize; i++) {
         aValues[i] = 0;
      }
   }

   /**
    * Inserts the specified character at the specified position in this list.
    * The size of the list is increased by one. Shifts any values at or
    * after <i>index</i> to the right by one.
    *
    * @param index  Position where character will be inserted, range is [0, size - 1].
    * @param value  Character to be inserted
    */
   public void add(int index, char value) {
     int iCount = m_iNumValues;
     // The index must name an existing value, so an empty list rejects every index and appending
     // goes through add(char).
     if (index >= iCount) {
        // Throw exception if the index is above the last value in the list.
        throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));
     }
     ensureCapacity(iCount + 1);
     char[] aValues = m_achValues;
     int i;
     // Shifting from the end backwards moves each value before its slot is overwritten.
     for (i = iCount;i > index; i--) {
       aValues[i] = aValues[i - 1];
     }
     aValues[index] = value;
     ++m_iNumValues;
   }

   /**
    * Adds character to list. Returns true.
    *
    * @param value  Character to append to this list.
    *
    * @return This method always returns true.
    */
   public boolean add(char value) {
      ensureCapacity(m_iNumValues + 1);
      m_achValues[m_iNumValues] = value;
      ++m_iNumValues;
      return true;
   }

   /**
    * Appends all of the characters in the specified char source array
    * to the end of this list. The utility addAll(int,char[]) can be used to
    * place a range of values in the middle of the target list.
    *
    * @param aValues  Array of characters to be added to the end of the list.
    */
   public void addAll(char[] aValues) {
     int iSize = aValues.length;
     // Reserves one slot beyond the appended values. A null array throws NullPointerException.
     ensureCapacity(m_iNumValues + iSize + 1);
     System.arraycopy(aValues, 0, m_achValues, m_iNumValues, iSize);
     m_iNumValues += iSize;
   }

   /**
    * Appends all of the characters in the specified list to the end of this list.
    *
    * @param list  List of characters to be added to the end of this list.
    */
   public void addAll(CharList list) {
      // The count is read once before the loop, so appending a list to itself copies its original
      // values exactly once.
      int iSize = list.size();
      ensureCapacity(m_iNumValues + iSize);
      for (int i = 0;i < iSize; i++) {
         m_achValues[m_iNumValues++] = list.get(i);
      }
   }

   /**
    * Appends all of the characters in the specified array to this list,
    * beginning at the <i>index</i> position. The utility addAll(char[]) can be used
    * to add a range of values to the end of this list.
    *
    * @param index   In-list index position at which to begin adding the character range.
    * @param aValues Source character array.
    *
    */
   public void addAll(int index, char[] aValues) {
      int iCount = m_iNumValues;
      // As with add(int, char), index must be below size(); an index equal to size() throws.
      if (index >= iCount) {
         // Throw exception if the index is above the last value in the list.
         throw new ArrayIndexOutOfBoundsException(index + " > " + (iCount - 1));
      }
      // Growing must come first, since the shift writes up to slot iCount + aValues.length - 1.
      // System.arraycopy handles the overlapping ranges of the shift as if through a temporary
      // copy.
      ensureCapacity(iCount + aValues.length);
      char[] aiThisValues = m_achValues;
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
    * Tests if the specified character is contained in the list.
    *
    * @param value  Character to be tested.
    */
   public boolean contains(char value) {
      char[] aValues = m_achValues;
      int iSize = m_iNumValues;
      for (int i = 0; i < iSize; i++) {
         if (aValues[i] == value) {
            return true;
         }
      }
      return false;
   }

   /**
    * Searches for the first occurence of the given character.
    *
    * @param value  Character to search for.
    *
    * @return  The index of the first occurrence of the character in the list;
    *          returns -1 if the character is not found.
    */
   public int indexOf(char value) {
      int idx = 0;
      char[] aValues = m_achValues;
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
    * Searches for the first occurence of the given character, beginning the search at index.
    *
    * @param value   Character to search for.
    * @param iStartIndex   Index of where to start the search.
    *
    * @return   The index of the first occurrence of the argument in the list at position
    *           index or later in the list;  returns -1 if the value is not found.
    */
   public int indexOf(char value, int iStartIndex) {
      // A start at or beyond size() returns -1 without reading the array.
      int idx = iStartIndex;
      char[] aValues = m_achValues;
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
   public boolean equals(CharList otherList) {
      // Only live values are compared; capacity and increment do not matter. A null argument
      // throws NullPointerException.
      int iThisSize = m_iNumValues;
      if (otherList.size() != iThisSize) {
         return false;
      }
      char[] aiThisValues = m_achValues;
      char[] aiOtherValues = otherList.m_achValues;
      for (int i = 0;i < iThisSize; i++) {
         if (aiThisValues[i] != aiOtherValues[i]) {
            return false;
         }
      }
      return true;
   }

   public boolean equals(Object obj) {
      return (obj instanceof CharList) && equals((CharList) obj);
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
    * @param value  Character to search for.
    *
    * @return      The index of the last occurrence of the value, or -1 if the
    *              value is not in the list.
    */
   public int lastIndexOf(char value) {
      // Running off the front leaves idx at -1, which is also the not-found result; an empty list
      // returns -1 at once.
      int idx = m_iNumValues - 1;
      char[] aValues = m_achValues;
      while ((idx >= 0) && (aValues[idx] != value)) {
         idx--;
      }
      return idx;
   }

   /**
    * Returns the last occurrence of <i>value</i> within the list, searching backward from
    * iStartIndex.
    *
    * @param value       Character to search for.
    * @param iStartIndex   Index of where to start the backward search.
    *
    * @return      The index of the last occurrence of the value, or -1 if the
    *              value is not in the searched portion of the list.
    */
   public int lastIndexOf(char value, int iStartIndex) {
      int idx = iStartIndex;
      char[] aValues = m_achValues;
      while ((idx >= 0) && (aValues[idx] != value)) {
         idx--;
      }
      return idx;
   }

   /**
    * Tests if this list contains all of the characters in the specified source array.
    *
    * @param aValues  Values to search for.
    */
   public boolean containsAll(char[] aValues) {
      char[] aiThisValues = m_achValues;
      int iSize = m_iNumValues;
      // An empty argument array gives true. Each value needs only one match, so duplicates in
      // aValues need not repeat in this list.
      for (int j = 0; j < aValues.length; j++) {
         char value = aValues[j];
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
      char[] aValues = m_achValues;
      int iSize = aValues.length;
      // An empty list keeps its array. After trimming, the next add triggers growth.
      if ((iSize > m_iNumValues) && (m_iNumValues > 0)) {
         m_achValues = new char[m_iNumValues];
         System.arraycopy(aValues, 0, m_achValues, 0, m_iNumValues);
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
      char[] aiOldValues = m_achValues;
      // The new array is exactly iSize long and receives at most iSize of the old values. The count
      // becomes iSize, and any added values are 0. A
      // negative size throws NegativeArraySizeException.
      m_achValues = new char[iSize];
      System.arraycopy(aiOldValues, 0, m_achValues, 0, ((iSize < m_iNumValues) ? iSize : m_iNumValues));
      m_iNumValues = iSize;
   }

   /**
    * Returns a clone of this vector.
    *
    * @return A copy of this vector.
    */
   public Object clone() {
      // The copy is sized to the live values only, so the clone starts full and grows on its first
      // add.
      char[] aValues = new char[m_iNumValues];
      System.arraycopy(m_achValues, 0, aValues, 0, aValues.length);
      return new CharList(aValues, m_iCapacityIncrement);
   }

   /**
    * Changes the character at position <i>index</i> to the specified character.
    *
    * @param index  Position to be changed.
    * @param value  New character value.
    *
    * @return Changed character.
    */
   public char set(int index, char value) {
      char oldValue = m_achValues[index];
      m_achValues[index] = value;
      return oldValue;
   }

   /**
    * Returns the specified list value.
    *
    * @param index  Requested value position.
    *
    * @return Requested value at <i>index</i> position.
    */
   public char get(int index) {
      return m_achValues[index];
   }

   /**
    * Returns a new array holding a copy of this list's values.
    *
    * @return Array of this list's values.
    */
   public char[] toArray() {
      return toArray(new char[m_iNumValues]);
   }

   /**
    * Copies the values of this list into the specified array.
    *
    * @param aValues  Character array to which values will be copied.
    *
    * @return A reference to the specified array.
    */
   public char[] toArray(char[] aValues) {
      // aValues must hold at least size() values, or arraycopy throws IndexOutOfBoundsException.
      // The same array is returned, and its slots past size() are left untouched.
      System.arraycopy(m_achValues, 0, aValues, 0, m_iNumValues);
      return aValues;
   }

   /**
    * Removes the first occurrence of the parameter <i>value</i> from this list.
    *
    * @param value  The value to remove.
    *
    * @return Returns true if a value was removed.
    */
   public boolean remove(char value) {
     char[] aValues = m_achValues;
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
   public char removeValueAt(int index) {
     char value = m_achValues[index];
     // Later values move left by one: with size 5, removing index 1 moves 3 values. Removing the
     // last value just zeroes its slot.
     if (index != (m_iNumValues - 1)) {
        System.arraycopy(m_achValues, index + 1, m_achValues, index,
                         (m_iNumValues - index - 1));
     } else {
        m_achValues[index] = 0;
     }

     m_iNumValues--;
     return value;
   } 

   /**
    * Removes from this list all of its values that are contained in the specified character array.
    *
    * @param aValues  Array containing values to be removed from this list.
    *
    * @return Returns true if this list changed as a result of <i>aValues</i> values being removed.
    */
   public boolean removeAll(char[] aValues) {
      // Removal never replaces the array, so this cached reference stays the live one throughout.
      char[] aiThisValues = m_achValues;
      int iNumValues = m_iNumValues;
      int i,j;
      int iOtherSize = aValues.length;
      boolean fTotalModified = false;
      for (j = 0; j < iOtherSize; j++) {
         char value = aValues[j];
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
     public char next() {
       if (hasNext()) {
         m_iLastIndex++;
         return m_achValues[m_iLastIndex];
       } else {
         throw new NoSuchElementException();
       }
     }
   }
}
