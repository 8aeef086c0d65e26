package gameframe.core;

import java.io.UnsupportedEncodingException;

/**
 * <code>ByteString</code> is a kind of <code>String</code> which does not
 * encode the characters in <code>UNICODE</code> format. It uses the
 * ISO-8859-1 encoding (Latin 1).
 */
public class ByteString
{

	/**
	 * For <code>String</code> ByteString conversion.
	 */
	public static final String DEFAULT_ENCODING = "ISO8859_1";

	/**
	 * This <code>ByteString</code> is converted from <code>true</code>
	 */
	public static final ByteString BOOLEAN_TRUE = new ByteString("true");

	/**
	 * This <code>ByteString</code> is converted from <code>false</code>
	 */
	public static final ByteString BOOLEAN_FALSE = new ByteString("false");

	/**
	 * This <code>ByteString</code> is the text <code>null</code>
	 */
	public static final ByteString NULL = new ByteString("null");

	/**
	 * This is the empty <code>ByteString</code>
	 */
	public static final ByteString EMPTY_STRING = new ByteString("");

	/**
	 * This <code>ByteString</code> is <code>IEEE 754</code> NEGATIVE INFINITY
	 */
	public static final ByteString NEGATIVE_INFINITY = new ByteString("-Infinity");

	/**
	 * This <code>ByteString</code> is <code>IEEE 754</code> POSITIVE INFINITY
	 */
	public static final ByteString POSITIVE_INFINITY = new ByteString("Infinity");

	/**
	 * This <code>ByteString</code> is <code>IEEE 754</code> NOT A NUMBER
	 */
	public static final ByteString NaN = new ByteString("NaN");

	public static final ByteString DOUBLE_ZERO = new ByteString("0.0");

	public static final ByteString MINUS_DOUBLE_ZERO = new ByteString("-0.0");

	public static final ByteString DOUBLE_ZERO2 = new ByteString("0.00");

	public static final ByteString DOUBLE_ZERO0 = new ByteString("0.");

	public static final ByteString COMMA_SPACE = new ByteString(". ");

	/**
	 * Fix <code>Integer.MIN_VALUE</code> abs() problem.
	 * {@link #valueOf(int)}
	 */
	public static final ByteString INTEGER_MIN_VALUE = new ByteString("-2147483648");
	/**
	 * Returned by valueOf(byte) for Byte.MIN_VALUE, whose negation overflows.
	 */
	public static final ByteString BYTE_MIN_VALUE = new ByteString("-128");
	/**
	 * Returned by valueOf(long) for Long.MIN_VALUE, whose negation overflows.
	 */
	public static final ByteString LONG_MIN_VALUE = new ByteString("-9223372036854775808");

	/**
	 * In all methods of this class m_iLength equals m_aCharacterBytes.length. toString decodes the
	 * whole array, so any change that lets the two differ must also change toString.
	 */
	protected byte[] m_aCharacterBytes;

	protected int m_iLength;

	/**
	 * Zero means not yet computed. Every method that changes the bytes in place resets it to zero.
	 */
	private int m_iHashCode = 0;

	/**
	 * Instance field initializers run before any constructor body, so the String and StringBuffer
	 * constructors encode with this value. If the encoding is reported unsupported, every
	 * conversion in this class falls back to the platform default charset.
	 */
	protected String m_strEncoding = DEFAULT_ENCODING;

	/**
	 * Only indices 0 to 9 are read by the decimal conversions in this class.
	 */
	private static final byte[] BYTE_FOR_DIGIT = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

	/**
	 * Entry n holds 10 to the power n-1, the place value of the leading digit of an n-digit
	 * number. Entry 0 is never set and stays 0. Nineteen entries cover every positive long, since
	 * the largest has 19 digits.
	 */
	private static final long LONG_MAGNITUDE_LUT[] = new long[20];
	static
	{
		LONG_MAGNITUDE_LUT[1] = 1;
		LONG_MAGNITUDE_LUT[2] = 10;
		LONG_MAGNITUDE_LUT[3] = 100;
		LONG_MAGNITUDE_LUT[4] = 1000;
		LONG_MAGNITUDE_LUT[5] = 10000;
		LONG_MAGNITUDE_LUT[6] = 100000;
		LONG_MAGNITUDE_LUT[7] = 1000000;
		LONG_MAGNITUDE_LUT[8] = 10000000;
		LONG_MAGNITUDE_LUT[9] = 100000000;
		LONG_MAGNITUDE_LUT[10] = 1000000000;
		LONG_MAGNITUDE_LUT[11] = 10000000000L;
		LONG_MAGNITUDE_LUT[12] = 100000000000L;
		LONG_MAGNITUDE_LUT[13] = 1000000000000L;
		LONG_MAGNITUDE_LUT[14] = 10000000000000L;
		LONG_MAGNITUDE_LUT[15] = 100000000000000L;
		LONG_MAGNITUDE_LUT[16] = 1000000000000000L;
		LONG_MAGNITUDE_LUT[17] = 10000000000000000L;
		LONG_MAGNITUDE_LUT[18] = 100000000000000000L;
		LONG_MAGNITUDE_LUT[19] = 1000000000000000000L;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object anObject)
	{
		if (anObject == this)
		{
			return true;
		}
		byte aOtherBytes[] = null;
		byte aThisBytes[] = m_aCharacterBytes;
		// The comparison runs from the last byte toward the first.
		int iThisPtr = m_iLength - 1;
		int iOtherPtr = 0;
		if (anObject instanceof ByteString)
		{
			aOtherBytes = ((ByteString) anObject).m_aCharacterBytes;
			iOtherPtr = aOtherBytes.length - 1;
		}
		else if (anObject instanceof String)
		{
			try
			{
				// A String argument is encoded with this object's encoding and then compared byte
				// for byte.
				aOtherBytes = ((String) anObject).getBytes(m_strEncoding);
			}
			catch (UnsupportedEncodingException invalidEncoding)
			{
				aOtherBytes = ((String) anObject).getBytes();
			}
			iOtherPtr = aOtherBytes.length - 1;
		}
		else
		{
			return false;
		}
		// Different lengths never compare equal. The loop below relies on this to index both
		// arrays with one pointer.
		if ((iThisPtr - iOtherPtr) != 0)
		{
			return false;
		}
		while (iThisPtr >= 0)
		{
			if (aOtherBytes[iThisPtr] != aThisBytes[iThisPtr])
			{
				return false;
			}
			else
			{
				--iThisPtr;
			}
		}
		return true;
	}

	/**
	 * Converts all of the characters in this <code>ByteString</code> to upper case.
	 * 
	 * @return The ByteString, converted to uppercase.
	 */
	public ByteString toUpperCase()
	{
		byte aOrigString[] = m_aCharacterBytes;
		int iPtr = m_iLength;
		byte aUpperCase[] = new byte[iPtr];
		while (--iPtr >= 0)
		{
			aUpperCase[iPtr] = ByteCharacter.toUpperCase(aOrigString[iPtr]);
		}
		return new ByteString(aUpperCase);
	}

	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin)
	{
		// bytes cannot be copied into a char array with System.arraycopy
		for (int i = srcBegin; i < srcEnd; i++)
		{
			// Masking with 0xFF maps each byte to char 0 through 255, the ISO-8859-1 code point
			// for that byte. Without the mask, bytes from 0x80 up would sign-extend to chars
			// 0xFF80 and above.
			dst[dstBegin + (i - srcBegin)] = (char) (m_aCharacterBytes[i] & 0xFF);
		}
	}

	/**
	 * Returns the length of this <code>ByteString</code>.
	 * 
	 * @return the length of the sequence of characters represented by this object.
	 */
	public int length()
	{
		return m_iLength;
	}

	/**
	 * Returns a new <code>ByteString</code> that is a substring of this <code>ByteString</code>. The substring begins with the character at the specified
	 * index and extends to the end of this <code>ByteString</code>.
	 * 
	 * @param iBeginIndex
	 *            the beginning index, inclusive.
	 * @return the specified substring.
	 */
	public ByteString substring(int iBeginIndex)
	{
		// There is no bounds check here. A start past the end makes the length negative and new
		// byte[] throws NegativeArraySizeException; a negative start fails in arraycopy.
		int iNewLength = (m_iLength - iBeginIndex);
		byte aNewBytes[] = new byte[iNewLength];
		System.arraycopy(m_aCharacterBytes, iBeginIndex, aNewBytes, 0, iNewLength);
		return new ByteString(aNewBytes);
	}

	/**
	 * Returns a new <code>ByteString</code> that is a substring of this <code>ByteString</code>. The substring begins at the specified <code>iBeginIndex</code>
	 * and extends to the character at index <code>iEndIndex - 1</code>.
	 * 
	 * @param iBeginIndex
	 *            the beginning index, inclusive.
	 * @param iEndIndex
	 *            the ending index, exclusive.
	 * @return the specified substring.
	 */
	public ByteString substring(int iBeginIndex, int iEndIndex)
	{
		// An end before the start throws NegativeArraySizeException. Other out-of-range indices
		// fail in arraycopy.
		int iNewLength = (iEndIndex - iBeginIndex);
		byte aNewBytes[] = new byte[iNewLength];
		System.arraycopy(m_aCharacterBytes, iBeginIndex, aNewBytes, 0, iNewLength);
		return new ByteString(aNewBytes);
	}

	/**
	 * Precondition: i is not negative; the caller negates first. A byte magnitude has at most
	 * three digits (127).
	 */
	private static final int getLength(byte i)
	{

		// Compare with 3 branches
		if (i < 10)
			return 1;
		if (i < 100)
			return 2;
		return 3;
	}

	/**
	 * Precondition: i is not negative; the caller negates first. Ten digits suffice because
	 * Integer.MAX_VALUE is 2147483647.
	 */
	private static final int getLength(int i)
	{

		// Compare with 10 branches
		if (i < 10)
			return 1;
		if (i < 100)
			return 2;
		if (i < 1000)
			return 3;
		if (i < 10000)
			return 4;
		if (i < 100000)
			return 5;
		if (i < 1000000)
			return 6;
		if (i < 10000000)
			return 7;
		if (i < 100000000)
			return 8;
		if (i < 1000000000)
			return 9;
		return 10;
	}

	/**
	 * Precondition: i is not negative; the caller negates first. Nineteen digits cover every
	 * positive long.
	 */
	private static int getLength(long i)
	{

		// Compare with 19 branches
		if (i < 10)
			return 1;
		if (i < 100)
			return 2;
		if (i < 1000)
			return 3;
		if (i < 10000)
			return 4;
		if (i < 100000)
			return 5;
		if (i < 1000000)
			return 6;
		if (i < 10000000)
			return 7;
		if (i < 100000000)
			return 8;
		if (i < 1000000000)
			return 9;
		if (i < 10000000000L)
			return 10;
		if (i < 100000000000L)
			return 11;
		if (i < 1000000000000L)
			return 12;
		if (i < 10000000000000L)
			return 13;
		if (i < 100000000000000L)
			return 14;
		if (i < 1000000000000000L)
			return 15;
		if (i < 10000000000000000L)
			return 16;
		if (i < 100000000000000000L)
			return 17;
		if (i < 1000000000000000000L)
			return 18;
		return 19;
	}

	/**
	 * Converts all of the characters in this ByteString to lower case
	 */
	public void toLowerCaseThis()
	{
		byte aString[] = m_aCharacterBytes;
		int iPtr = m_iLength;
		while (--iPtr >= 0)
		{
			aString[iPtr] = ByteCharacter.toLowerCase(aString[iPtr]);
		}
		// The bytes were changed in place, so the cached hash must be recomputed.
		m_iHashCode = 0;
	}

	/**
	 * Returns the encoding used to convert between <code>String</code> and this <code>ByteString</code>.
	 * 
	 * @return the encoding of this <code>ByteString</code>.
	 */
	public String getEncoding()
	{
		return m_strEncoding;
	}

	/**
	 * Returns the <code>byte</code> value at the specified index. An index ranges from <code>0</code> to <code>ByteString.length - 1</code>.
	 * 
	 * @param iIndex
	 *            the index of the <code>byte</code> value.
	 * @return the <code>byte</code> value at the specified index of this ByteString.
	 */
	public byte byteCharAt(int iIndex)
	{
		return m_aCharacterBytes[iIndex];
	}

	/**
	 * Returns a <code>String</code> object representing this <code>ByteString</code>.
	 * 
	 * @return the value of this <code>ByteString</code> as a <code>String</code>.
	 */
	public String toString()
	{
		String strString;
		try
		{
			// Falls back to the platform default charset only if the named encoding is
			// unsupported.
			strString = new String(m_aCharacterBytes, m_strEncoding);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			strString = new String(m_aCharacterBytes);
		}
		return strString;
	}

	/**
	 * Returns a <code>ByteString</code> object representing this <code>ByteString</code> trimmed of whitespace. EX: " text " returns "text";
	 * 
	 * @return a <code>ByteString</code> trimmed of white space.
	 */
	public ByteString trim()
	{
		byte[] aBytes = m_aCharacterBytes;
		int iLeftIndex = 0;
		int iRightIndex = m_iLength - 1;
		boolean fLeftComplete = false;
		boolean fRightComplete = false;
		// Both ends advance in the same pass, and each stops at its first non-whitespace byte. For
		// " text " the left index stops at 1 and the right at 4, giving a copy of length 4.
		while (iLeftIndex <= iRightIndex && !(fLeftComplete && fRightComplete))
		{
			if (ByteCharacter.isWhiteSpace(aBytes[iLeftIndex]))
			{
				++iLeftIndex;
			}
			else
			{
				fLeftComplete = true;
			}
			if (ByteCharacter.isWhiteSpace(aBytes[iRightIndex]))
			{
				--iRightIndex;
			}
			else
			{
				fRightComplete = true;
			}
		}
		if (iLeftIndex > iRightIndex)
		{
			// Empty or all-whitespace input returns the shared EMPTY_STRING constant rather than a
			// new object.
			return ByteString.EMPTY_STRING;
		}
		int iLength = (iRightIndex - iLeftIndex + 1);
		byte[] aNewBytes = new byte[iLength];
		System.arraycopy(aBytes, iLeftIndex, aNewBytes, 0, iLength);
		return new ByteString(aNewBytes);
	}

	/**
	 * Returns the <code>char</code> value at the specified index. An index ranges from <code>0</code> to <code>ByteString.length - 1</code>.
	 * 
	 * @param iIndex
	 *            the index of the character.
	 * @return the stored byte at the specified index of this ByteString, cast to <code>char</code>.
	 */
	public char charAt(int iIndex)
	{
		return (char) m_aCharacterBytes[iIndex];
	}

	/**
	 * Returns an array of all <code>bytes</code> that this <code>ByteString</code> is made of.
	 * 
	 * @return an array of <code>byte</code>.
	 */
	public byte[] toBytes()
	{
		// Returns a copy, unlike getBytes().
		byte[] aNewBytes = new byte[m_iLength];
		System.arraycopy(m_aCharacterBytes, 0, aNewBytes, 0, m_iLength);
		return aNewBytes;
	}

	/**
	 * Returns the string representation of <code>byte</code> converted as a <code>ByteString</code>.
	 * 
	 * @param i
	 *            a <code>byte</code>
	 * @return the string representation of the specified <code>byte</code>
	 */
	public static ByteString valueOf(byte i)
	{
		int iNegativeSignLength = 0;
		if (i < 0)
		{
			// Negating -128 as a byte wraps back to -128, so the minimum is answered from a
			// constant.
			if (i == Byte.MIN_VALUE)
				return ByteString.BYTE_MIN_VALUE;
			iNegativeSignLength = 1;
			// Unary minus yields an int, so the cast back to byte is needed. After the check above
			// the result is always in 1..127.
			i = (byte) -i;
		}
		int idx = 0;
		int length = getLength(i);
		byte buf[] = new byte[length + iNegativeSignLength];
		if (iNegativeSignLength != 0)
		{
			buf[idx++] = '-';
		}
		int c;
		if (i < 10)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i];
		}
		else if (i < 100)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 10];
			buf[idx++] = BYTE_FOR_DIGIT[i % 10];
		}
		else
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		return new ByteString(buf);
	}

	/**
	 * Returns the string representation of <code>int</code> converted as a <code>ByteString</code>.
	 * 
	 * @param i
	 *            an <code>int</code>
	 * @return the string representation of the specified <code>int</code>
	 */
	public static ByteString valueOf(int i)
	{
		int iNegativeSignLength = 0;
		if (i < 0)
		{
			// Negating Integer.MIN_VALUE overflows back to itself, so the precomputed text is
			// returned instead.
			if (i == Integer.MIN_VALUE)
				return ByteString.INTEGER_MIN_VALUE;
			iNegativeSignLength = 1;
			i = -i;
		}
		int idx = 0;
		int length = getLength(i);
		byte buf[] = new byte[length + iNegativeSignLength];
		if (iNegativeSignLength != 0)
		{
			buf[idx++] = '-';
		}
		int c;
		// buf was sized from getLength(i), so each branch must write exactly that many digits. The
		// thresholds here must mirror those in getLength(int). For 4721 the four-digit branch
		// writes 4, then c = 721 gives 7, c = 21 gives 2, and the last digit is 1.
		if (i < 10)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i];
		}
		else if (i < 100)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 10];
			buf[idx++] = BYTE_FOR_DIGIT[i % 10];
		}
		else if (i < 1000)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		else if (i < 10000)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 1000];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 1000) / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		else if (i < 100000)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 10000];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 10000) / 1000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000) / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		else if (i < 1000000)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 100000];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 100000) / 10000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 10000) / 1000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000) / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		else if (i < 10000000)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 1000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 1000000) / 100000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100000) / 10000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 10000) / 1000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000) / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		else if (i < 100000000)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 10000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 10000000) / 1000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000000) / 100000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100000) / 10000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 10000) / 1000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000) / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		else if (i < 1000000000)
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 100000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 100000000) / 10000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 10000000) / 1000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000000) / 100000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100000) / 10000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 10000) / 1000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000) / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		else
		{
			buf[idx++] = BYTE_FOR_DIGIT[i / 1000000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c = i % 1000000000) / 100000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100000000) / 10000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 10000000) / 1000000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000000) / 100000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100000) / 10000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 10000) / 1000];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 1000) / 100];
			buf[idx++] = BYTE_FOR_DIGIT[(c %= 100) / 10];
			buf[idx++] = BYTE_FOR_DIGIT[c % 10];
		}
		return new ByteString(buf);
	}

	/**
	 * Returns the string representation of <code>boolean</code> converted as a <code>ByteString</code>.
	 * 
	 * @param fValue
	 *            a <code>boolean</code>
	 * @return the string representation of the specified <code>boolean</code>
	 */
	public static ByteString valueOf(boolean fValue)
	{
		// Both results are shared constants, so callers must not change them in place with the
		// methods ending in This.
		if (fValue)
		{
			return ByteString.BOOLEAN_TRUE;
		}
		return ByteString.BOOLEAN_FALSE;
	}

	/**
	 * Returns the string representation of <code>char</code> converted as a <code>ByteString</code>.
	 * 
	 * @param chValue
	 *            a <code>char</code>
	 * @return the string representation of the specified <code>char</code>
	 */
	public static ByteString valueOf(char chValue)
	{
		byte[] aBuffer = { ByteCharacter.toByteChar(chValue) };
		return new ByteString(aBuffer);
	}

	/**
	 * Returns the string representation of <code>long</code> converted as a <code>ByteString</code>.
	 * 
	 * @param i
	 *            a <code>long</code>
	 * @return the string representation of the specified <code>long</code>
	 */
	public static ByteString valueOf(long i)
	{
		int iNegativeSignLength = 0;
		if (i < 0)
		{
			// Long.MIN_VALUE has no positive counterpart, so -i would overflow back to itself. The
			// precomputed text is returned instead.
			if (i == Long.MIN_VALUE)
				return ByteString.LONG_MIN_VALUE;
			iNegativeSignLength = 1;
			i = -i;
		}
		int idx = 0;
		int length = getLength(i);
		byte buf[] = new byte[length + iNegativeSignLength];
		if (iNegativeSignLength != 0)
		{
			buf[idx++] = '-';
		}
		// LONG_MAGNITUDE_LUT[length] is the place value of the leading digit. For 305 the length
		// is 3 and mag starts at 100. The loop writes 3, then 0, while i drops to 5. When mag
		// reaches 1 the loop ends and the last digit 5 is written after it.
		long mag = LONG_MAGNITUDE_LUT[length];
		while (mag > 1)
		{
			long c = i / mag;
			buf[idx++] = BYTE_FOR_DIGIT[(int) c];
			// c is the floor quotient, so c * mag never exceeds i. This subtraction therefore
			// always runs and leaves i as the remainder below mag.
			if ((c *= mag) <= i)
			{
				i -= c;
			}
			mag /= 10;
		}
		buf[idx++] = BYTE_FOR_DIGIT[(int) i];
		return new ByteString(buf);
	}

	/**
	 * Returns the string representation of <code>float</code> converted as a <code>ByteString</code>.
	 * 
	 * @param flValue
	 *            a <code>float</code>
	 * @return the string representation of the specified <code>float</code>
	 */
	public static ByteString valueOf(float flValue)
	{
		// The text is exactly Float.toString's output, encoded with the default encoding.
		return new ByteString(Float.toString(flValue));
	}

	/**
	 * Returns the string representation of <code>double</code> converted as a <code>ByteString</code>.
	 * 
	 * @param dValue
	 *            a <code>double</code>
	 * @return the string representation of the specified <code>double</code>
	 */
	public static ByteString valueOf(double dValue)
	{
		return new ByteString(Double.toString(dValue));
	}

	/**
	 * Returns the string representation of <code>Object</code> converted as a <code>ByteString</code>.
	 * 
	 * @param object
	 *            an <code>Object</code>
	 * @return the string representation of the specified <code>Object</code>
	 */
	public static ByteString valueOf(Object object)
	{
		if (object == null)
		{
			// A null argument yields the shared NULL constant, which holds the text "null".
			return ByteString.NULL;
		}
		return new ByteString(object.toString());
	}

	/**
	 * Compares this <code>ByteString</code> to the specified <code>ByteString</code>, ignoring case. The bytes are compared starting from the end of both
	 * strings.
	 * 
	 * @param strString
	 *            the <code>ByteString</code> to compare against.
	 * @return the difference of the first differing lower case bytes found, otherwise the difference of the remaining positions.
	 * @see ByteString#equals(Object)
	 * @see ByteString#equalsIgnoreCase(ByteString)
	 */
	public int compareToIgnoreCase(ByteString strString)
	{
		byte aThisBytes[] = m_aCharacterBytes;
		byte aOtherBytes[] = strString.m_aCharacterBytes;
		int iThisPtr = m_iLength - 1;
		int iOtherPtr = strString.m_iLength - 1;

		while (iThisPtr >= 0 && iOtherPtr >= 0)
		{
			byte ch1 = aThisBytes[iThisPtr];
			byte ch2 = aOtherBytes[iOtherPtr];
			// Lower-casing is applied only to bytes that differ as stored.
			if (ch1 != ch2)
			{
				ch1 = ByteCharacter.toLowerCase(ch1);
				ch2 = ByteCharacter.toLowerCase(ch2);
				if (ch1 != ch2)
				{
					return ch1 - ch2;
				}
			}
			--iThisPtr;
			--iOtherPtr;
		}
		// When one string runs out, the result is the difference of the remaining positions.
		// Comparing "bc" with "abc" ends with -1 against 0 and returns -1.
		return (iThisPtr - iOtherPtr);
	}

	/**
	 * Tests if two string regions are equal ignore case.
	 * 
	 * @param iThisOffset
	 *            the starting offset of the subregion in this string.
	 * @param bstrOther
	 *            the ByteString argument.
	 * @param iOtherOffset
	 *            the starting offset of the subregion in the string argument.
	 * @param iLength
	 *            the number of characters to compare.
	 * @return <code>true</code> if the specified subregion of this string matches the specified subregion of the string argument; <code>false</code>
	 *         otherwise.
	 */
	public boolean regionMatchesIgnoreCase(int iThisOffset, ByteString bstrOther, int iOtherOffset, int iLength)
	{
		return regionMatchesIgnoreCase(iThisOffset, bstrOther.m_aCharacterBytes, iOtherOffset, iLength);
	}

	/**
	 * Tests if two string regions are equal ignore case.
	 * 
	 * @param iThisOffset
	 *            the starting offset of the subregion in this string.
	 * @param strOther
	 *            the String argument.
	 * @param iOtherOffset
	 *            the starting offset of the subregion in the string argument.
	 * @param iLength
	 *            the number of characters to compare.
	 * @return <code>true</code> if the specified subregion of this string matches the specified subregion of the string argument; <code>false</code>
	 *         otherwise.
	 */
	public boolean regionMatchesIgnoreCase(int iThisOffset, String strOther, int iOtherOffset, int iLength)
	{
		byte aOtherByte[];
		try
		{
			aOtherByte = strOther.getBytes(m_strEncoding);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			aOtherByte = strOther.getBytes();
		}
		return regionMatchesIgnoreCase(iThisOffset, aOtherByte, iOtherOffset, iLength);
	}

	/**
	 * Tests if two string regions are equal ignore case.
	 * 
	 * @param iThisOffset
	 *            the starting offset of the subregion in this string.
	 * @param aOtherBytes
	 *            the string argument.
	 * @param iOtherOffset
	 *            the starting offset of the subregion in the string argument.
	 * @param iLength
	 *            the number of characters to compare.
	 * @return <code>true</code> if the specified subregion of this string matches the specified subregion of the string argument; <code>false</code>
	 *         otherwise.
	 */
	public boolean regionMatchesIgnoreCase(int iThisOffset, byte[] aOtherBytes, int iOtherOffset, int iLength)
	{
		byte aThisBytes[] = m_aCharacterBytes;
		// The (long) casts keep the subtraction from overflowing int for extreme lengths. A
		// negative iLength passes these checks and returns true without comparing any byte.
		if ((iOtherOffset >= 0) && (iThisOffset >= 0) && (iThisOffset <= m_iLength - (long) iLength) && (iOtherOffset <= aOtherBytes.length - (long) iLength))
		{
			while (iLength-- > 0)
			{
				byte byte1 = aThisBytes[iThisOffset++];
				byte byte2 = aOtherBytes[iOtherOffset++];
				// Bytes are lower-cased only when they differ as stored, so equal bytes skip the
				// conversion.
				if (byte1 != byte2 && (ByteCharacter.toLowerCase(byte1) != ByteCharacter.toLowerCase(byte2)))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns a hash code for this <code>ByteString</code>-<br/>
	 * s[0]*31^(n-1) + s[1]*31^(n-2) + ... + s[n-1]
	 * <p>
	 * s[i] is the <code>i</code>th character of the string n is the length of the string, and ^ indicates exponentiation. (The hash value of the empty string is
	 * zero.)
	 * 
	 * @return a hash code value for this object.
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		int iHashCode = m_iHashCode;
		int iPtr = m_iLength;
		// A string whose hash really is zero is recomputed on every call, and the result is still
		// correct. The empty string always yields zero.
		if (iHashCode == 0 && iPtr > 0)
		{
			byte aBytes[] = m_aCharacterBytes;
			int i = 0;
			while (i < iPtr)
			{
				// Bytes are signed, so each byte from 0x80 to 0xFF adds a negative term. Below
				// 0x80 each term equals the char value String.hashCode would use; above that the
				// two differ.
				iHashCode = 31 * iHashCode + aBytes[i++];
			}
			m_iHashCode = iHashCode;
			return iHashCode;
		}
		return iHashCode;
	}

	/**
	 * Converts all of the characters in this ByteString to upper case
	 */
	public void toUpperCaseThis()
	{
		byte aString[] = m_aCharacterBytes;
		int iPtr = m_iLength;
		while (--iPtr >= 0)
		{
			aString[iPtr] = ByteCharacter.toUpperCase(aString[iPtr]);
		}
		// The bytes were changed in place, so the cached hash must be recomputed.
		m_iHashCode = 0;
	}

	/**
	 * Compares this <code>ByteString</code> to another <code>ByteString</code>, ignoring case considerations.
	 * 
	 * @param bstrOther
	 *            the ByteString to compare this String against.
	 * @return <code>true</code> if the argument is not <code>null</code> and the <code>ByteStrings</code> are equal, ignoring case; <code>false</code>
	 *         otherwise.
	 * @see #compareToIgnoreCase(ByteString)
	 * @see #equals
	 */
	public boolean equalsIgnoreCase(ByteString bstrOther)
	{
		return (bstrOther != null) && (bstrOther.m_iLength == m_iLength) && regionMatchesIgnoreCase(0, bstrOther.m_aCharacterBytes, 0, m_iLength);
	}

	/**
	 * Compares this <code>ByteString</code> to another <code>String</code>, ignoring case considerations.
	 * 
	 * @param strOther
	 *            the string to compare this String against.
	 * @return <code>true</code> if the argument is not <code>null</code> and the <code>Strings</code> are equal, ignoring case; <code>false</code> otherwise.
	 * @see #compareToIgnoreCase(ByteString)
	 * @see #equals
	 */
	public boolean equalsIgnoreCase(String strOther)
	{
		try
		{
			// Comparing the char count with the byte length first relies on the same
			// one-byte-per-char encoding.
			return (strOther != null) && (strOther.length() == m_iLength) && regionMatchesIgnoreCase(0, strOther.getBytes(m_strEncoding), 0, m_iLength);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			return (strOther != null) && (strOther.length() == m_iLength) && regionMatchesIgnoreCase(0, strOther.getBytes(), 0, m_iLength);
		}
	}

	/**
	 * Returns a new string resulting from replacing all occurrences of <code>oldChar</code> in this string with <code>newChar</code>.
	 * 
	 * @param oldChar
	 *            the old character.
	 * @param newChar
	 *            the new character.
	 * @return a string derived from this string by replacing every occurrence of <code>oldChar</code> with <code>newChar</code>.
	 */
	public ByteString replace(byte oldChar, byte newChar)
	{
		int iLength = m_iLength;
		byte[] aBytes = m_aCharacterBytes;
		// Equal bytes would leave the text unchanged, so the same instance is returned.
		if (oldChar != newChar)
		{
			int i = -1;
			while (++i < iLength)
			{
				if (aBytes[i] == oldChar)
				{
					break;
				}
			}
			// A copy is made only once a first match is found; otherwise this instance is returned
			// unchanged. Replacement starts at that first match, since earlier bytes hold no
			// oldChar.
			if (i < iLength)
			{
				byte aNewBytes[] = new byte[iLength];
				System.arraycopy(aBytes, 0, aNewBytes, 0, iLength);
				while (i < iLength)
				{
					byte ch = aBytes[i];
					if (ch == oldChar)
					{
						ch = newChar;
						aNewBytes[i] = ch;
					}
					++i;
				}
				return new ByteString(aNewBytes);
			}
		}
		return this;
	}

	public int indexOf(int iCharacter)
	{
		return indexOf(iCharacter, 0);
	}

	public int compareTo(Object obj)
	{
		return compareTo((ByteString) obj);
	}

	/**
	 * Compares two ByteStrings. If the lengths differ, the result is the length difference. Otherwise the bytes are compared starting from the end and the
	 * result is the difference of the first differing bytes, or <code>0</code> if the ByteStrings are equal.
	 * 
	 * @param bstrOther
	 *            the ByteString to be compared.
	 * @return the value <code>0</code> if the argument ByteString is equal to this ByteString, otherwise a length or byte difference.
	 */
	public int compareTo(ByteString bstrOther)
	{
		int iThisLength = m_iLength;
		byte aThisBytes[] = m_aCharacterBytes;
		byte aOtherBytes[] = bstrOther.m_aCharacterBytes;
		int iOtherLength = bstrOther.m_iLength;
		// Length decides first, so the ordering is not lexicographic: "ab" sorts after "b" because
		// it is longer. Equal lengths compare bytes from the last one back, as signed values.
		int iLengthDiff = iThisLength - iOtherLength;
		if (iLengthDiff != 0)
		{
			return iLengthDiff;
		}
		while (--iThisLength >= 0)
		{
			if (aOtherBytes[iThisLength] != m_aCharacterBytes[iThisLength])
			{
				return aThisBytes[iThisLength] - aOtherBytes[iThisLength];
			}
		}
		return 0;
	}

	/**
	 * Returns the index within this string of the first occurrence of the specified byte character.
	 * 
	 * @param iCharacter
	 *            a byte character.
	 * @param iIndex
	 *            the index to start the search from.
	 * @return the index of the first occurrence of the byte character in the character sequence represented by this string that occurs at a position equal to
	 *         or greater than <code>iIndex</code>, or <b>-1</b> if the byte character does not occur.
	 */
	public int indexOf(int iCharacter, int iIndex)
	{
		int iMaxIndex = m_iLength - 1;
		byte aBytes[] = m_aCharacterBytes;
		// A negative start is clamped to 0. A start past the end returns -1 without scanning.
		if (iIndex < 0)
		{
			iIndex = 0;
		}
		else if (iIndex > iMaxIndex)
		{
			return -1;
		}
		while (iIndex <= iMaxIndex)
		{
			// The byte is sign-extended before the comparison, so a byte from 0x80 up matches only
			// a negative iCharacter. The byte 0xE9 equals -23, not 233.
			if (aBytes[iIndex] == iCharacter)
			{
				return iIndex;
			}
			++iIndex;
		}
		return -1;
	}

	public int indexOf(ByteString bstrText)
	{
		return indexOf(bstrText.m_aCharacterBytes, 0);
	}

	/**
	 * Returns the index within this string of the first occurrence of the specified substring.
	 * 
	 * @param strText
	 *            the substring to search for.
	 * @return the index of the first occurrence of the specified substring, or <code>-1</code> if there is no such occurrence.
	 */
	public int indexOf(String strText)
	{
		byte aText[];
		try
		{
			aText = strText.getBytes(m_strEncoding);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			aText = strText.getBytes();
		}
		return indexOf(aText, 0);
	}

	/**
	 * Returns the index within this string of the first occurrence of the specified substring, starting at the specified index.
	 * 
	 * @param bstrText
	 *            the ByteString to search for.
	 * @param iBeginIndex
	 *            the index to start the search from.
	 * @return the index of the first occurrence of the substring in this string that occurs at a position equal to or greater than <code>iBeginIndex</code>,
	 *         or <b>-1</b> if the substring does not occur.
	 */
	public int indexOf(ByteString bstrText, int iBeginIndex)
	{
		return indexOf(bstrText.m_aCharacterBytes, iBeginIndex);
	}

	/**
	 * Returns the index within this string of the first occurrence of the specified substring, starting at the specified index.
	 * 
	 * @param strText
	 *            the String to search for.
	 * @param iBeginIndex
	 *            the index to start the search from.
	 * @return the index of the first occurrence of the substring in this string that occurs at a position equal to or greater than <code>iBeginIndex</code>,
	 *         or <b>-1</b> if the substring does not occur.
	 */
	public int indexOf(String strText, int iBeginIndex)
	{
		byte aText[];
		try
		{
			aText = strText.getBytes(m_strEncoding);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			aText = strText.getBytes();
		}
		return indexOf(aText, iBeginIndex);
	}

	/**
	 * Returns the index within this string of the first occurrence of the specified sequence of bytes, starting at the specified index.
	 * 
	 * @param aSearchedBytes
	 *            the bytes to search for.
	 * @param iBeginIndex
	 *            the index to start the search from.
	 * @return the index of the first occurrence of the sequence of bytes in this string that occurs at a position equal to or greater than
	 *         <code>iBeginIndex</code>, or <b>-1</b> if the substring does not occur.
	 */
	public int indexOf(byte[] aSearchedBytes, int iBeginIndex)
	{
		byte aThisBytes[] = m_aCharacterBytes;
		int iThisLength = m_iLength;
		int iSearchedLength = aSearchedBytes.length;
		// This is the last index at which a full match can still begin. For a 10-byte string and a
		// 3-byte pattern it is 7.
		int iEndIndex = iThisLength - iSearchedLength;
		if (iBeginIndex < 0)
		{
			iBeginIndex = 0;
		}
		// An empty pattern matches at the clamped start index, even when that index lies beyond
		// the end of this string.
		if (iSearchedLength == 0)
		{
			return iBeginIndex;
		}
		if (iBeginIndex >= iThisLength)
		{
			// handle degenerate cases
			if (iThisLength == 0 && iBeginIndex == 0 && iSearchedLength == 0)
				return 0;
			return -1;
		}
		// Look for the first byte, then compare the remaining bytes.
		int iPtr = 0;
		byte first = aSearchedBytes[iPtr];
		boolean fLoop = true;
		while (fLoop)
		{
			// Skips ahead to the next occurrence of the pattern's first byte. Positions past
			// iEndIndex cannot hold a full match.
			while (iBeginIndex <= iEndIndex && aThisBytes[iBeginIndex] != first)
			{
				++iBeginIndex;
			}
			if (iBeginIndex <= iEndIndex)
			{
				// location of first character match
				int j = iBeginIndex + 1;
				// end is one past the last string index the match would cover, so j runs over the
				// remaining iSearchedLength - 1 bytes.
				int end = j + iSearchedLength - 1;
				int k = iPtr + 1;
				while (true)
				{
					if (j >= end)
					{
						return iBeginIndex; // found
					}
					if (aThisBytes[j++] != aSearchedBytes[k++])
					{
						break;
					}
				}
			}
			else
			{
				fLoop = false;
			}
			// After a mismatch the search resumes one past the failed start.
			++iBeginIndex;
		}
		return -1;
	}

	/**
	 * Tests if this string starts with the specified prefix.
	 * 
	 * @param strText
	 *            the String.
	 * @return <code>true</code> if the character sequence represented by the argument is a prefix of the character sequence represented by this string;
	 *         <code>false</code> otherwise. Note also that <code>true</code> will be returned if the argument is an empty string or is equal to this
	 *         <code>String</code> object as determined by the <code>ByteString.equals(Object)</code> method.
	 */
	public boolean startsWith(String strText)
	{
		try
		{
			return startsWith(strText.getBytes(m_strEncoding), 0);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			return startsWith(strText.getBytes(), 0);
		}
	}

	/**
	 * Tests if this string starts with the specified prefix.
	 * 
	 * @param bstrText
	 *            the ByteString Text.
	 * @return <code>true</code> if the character sequence represented by the argument is a prefix of the character sequence represented by this string;
	 *         <code>false</code> otherwise. Note also that <code>true</code> will be returned if the argument is an empty string or is equal to this
	 *         <code>String</code> object as determined by the <code>ByteString.equals(Object)</code> method.
	 */
	public boolean startsWith(ByteString bstrText)
	{
		return startsWith(bstrText, 0);
	}

	/**
	 * Tests if the substring of this string beginning at the specified index starts with the specified prefix.
	 * 
	 * @param bstrText
	 *            the ByteString to be matched.
	 * @param iThisOffsetStart
	 *            the starting location of the subregion to be considered in the string.
	 * @return <code>true</code> if the character sequence represented by the argument is a prefix of the substring of this object starting at index
	 *         <code>iThisOffsetStart</code>; <code>false</code> otherwise. The result is <code>false</code> if <code>iThisOffsetStart</code> is negative or
	 *         greater than the length of this <code>ByteString</code> object; otherwise the result is the same as the result of the expression:
	 *         <code>this.subString(iThisOffsetStart).startsWith(bstrText)</code>
	 */
	public boolean startsWith(ByteString bstrText, int iThisOffsetStart)
	{
		return startsWith(bstrText.m_aCharacterBytes, iThisOffsetStart);
	}

	/**
	 * Tests if the substring of this string beginning at the specified index starts with the specified prefix.
	 * 
	 * @param aBytes
	 *            the bytes of text to be matched.
	 * @param iThisOffsetStart
	 *            the starting location of the subregion to be considered in the string.
	 * @return <code>true</code> if the character sequence represented by the argument is a prefix of the substring of this object starting at index
	 *         <code>iThisOffsetStart</code>; <code>false</code> otherwise. The result is <code>false</code> if <code>iThisOffsetStart</code> is negative or
	 *         greater than the length of this <code>ByteString</code> object; otherwise the result is the same as the result of the expression:
	 *         <code>this.subString(iThisOffsetStart).startsWith(bstrText)</code>
	 */
	public boolean startsWith(byte[] aBytes, int iThisOffsetStart)
	{
		byte aThisBytes[] = m_aCharacterBytes;
		int iThisLength = m_iLength;
		int iThisOffset = iThisOffsetStart;
		int iOtherLength = aBytes.length;
		int iOtherOffset = 0;
		// This range check keeps every read in the loop below inside both arrays, so the loop
		// itself needs no bounds tests.
		if ((iThisOffsetStart < 0) || (iThisOffsetStart > iThisLength - iOtherLength))
		{
			return false;
		}
		do
		{
			// The count is decremented before each comparison. An empty prefix therefore returns
			// true without reading any byte, once the offset has passed the check above.
			if (--iOtherLength < 0)
			{
				return true;
			}
		} while (aThisBytes[iThisOffset++] == aBytes[iOtherOffset++]);
		return false;
	}

	/**
	 * Returns the backing array itself; toBytes returns a copy. Writing through this array
	 * bypasses the hash code reset that the mutating methods perform.
	 */
	public byte[] getBytes()
	{
		return m_aCharacterBytes;
	}

	public void getBytes(int srcBegin, int srcEnd, byte[] dst, int dstBegin)
	{
		System.arraycopy(m_aCharacterBytes, srcBegin, dst, dstBegin, (srcEnd - srcBegin));
	}

	/**
	 * Allocates a new <code>ByteString</code> that contains chracter sequence converted from a byte array.
	 * 
	 * @param aByte
	 *            the byte array.
	 */
	public ByteString(byte[] aByte)
	{
		// The array is stored, not copied. Later writes to it by the caller show through this
		// ByteString and leave any cached hash code stale.
		m_aCharacterBytes = aByte;
		m_iLength = aByte.length;
	}

	/**
	 * Allocates a new <code>ByteString</code> that contains chracter sequence converted from the argument <code>String</code>.
	 * 
	 * @param strString
	 *            the argument <code>String</code> to convert to the <code>ByteString</code>.
	 * @see ByteString#DEFAULT_ENCODING
	 */
	public ByteString(String strString)
	{
		try
		{
			m_aCharacterBytes = strString.getBytes(m_strEncoding);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			m_aCharacterBytes = strString.getBytes();
		}
		m_iLength = m_aCharacterBytes.length;
	}

	/**
	 * Allocates a new <code>ByteString</code> that contains chracter sequence converted from the argument <code>StringBuffer</code>.
	 * 
	 * @param stringBuffer
	 *            the argument <code>StringBuffer</code> to convert to the <code>ByteString</code>.
	 * @see ByteString#DEFAULT_ENCODING
	 */
	public ByteString(StringBuffer stringBuffer)
	{
		// Holding the buffer's lock keeps other threads that lock the same buffer from changing it
		// during the conversion, including the second toString call on the fallback path.
		synchronized (stringBuffer)
		{
			try
			{
				m_aCharacterBytes = stringBuffer.toString().getBytes(m_strEncoding);
			}
			catch (UnsupportedEncodingException invalidEncoding)
			{
				m_aCharacterBytes = stringBuffer.toString().getBytes();
			}
		}
		m_iLength = m_aCharacterBytes.length;
	}

	/**
	 * Converts all of the characters in this <code>ByteString</code> to lower case.
	 * 
	 * @return The ByteString, converted to lowercase.
	 */
	public ByteString toLowerCase()
	{
		byte aOrigString[] = m_aCharacterBytes;
		int iPtr = m_iLength;
		byte aLowerCase[] = new byte[iPtr];
		while (--iPtr >= 0)
		{
			aLowerCase[iPtr] = ByteCharacter.toLowerCase(aOrigString[iPtr]);
		}
		return new ByteString(aLowerCase);
	}

	public boolean regionMatches(int iThisOffset, ByteString bstrOther, int iOtherOffset, int iLength)
	{
		return regionMatches(iThisOffset, bstrOther.m_aCharacterBytes, iOtherOffset, iLength);
	}

	/**
	 * Tests if two string regions are equal.
	 * 
	 * @param iThisOffset
	 *            the starting offset of the subregion in this string.
	 * @param strOther
	 *            the string argument.
	 * @param iOtherOffset
	 *            the starting offset of the subregion in the string argument.
	 * @param iLength
	 *            the number of characters to compare.
	 * @return <code>true</code> if the specified subregion of this string exactly matches the specified subregion of the string argument; <code>false</code>
	 *         otherwise.
	 */
	public boolean regionMatches(int iThisOffset, String strOther, int iOtherOffset, int iLength)
	{
		try
		{
			return regionMatches(iThisOffset, strOther.getBytes(m_strEncoding), iOtherOffset, iLength);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			return regionMatches(iThisOffset, strOther.getBytes(), iOtherOffset, iLength);
		}
	}

	/**
	 * Tests if two ByteString regions are equal.
	 * 
	 * @param iThisOffset
	 *            the starting offset of the subregion in this string.
	 * @param aOtherBytes
	 *            the string argument.
	 * @param iOtherOffset
	 *            the starting offset of the subregion in the string argument.
	 * @param iLength
	 *            the number of characters to compare.
	 * @return <code>true</code> if the specified subregion of this string exactly matches the specified subregion of the string argument; <code>false</code>
	 *         otherwise.
	 */
	public boolean regionMatches(int iThisOffset, byte[] aOtherBytes, int iOtherOffset, int iLength)
	{
		byte aThisBytes[] = m_aCharacterBytes;
		// The same bounds rule as regionMatchesIgnoreCase applies: long arithmetic prevents
		// overflow, and a zero or negative iLength matches without comparing.
		if ((iOtherOffset >= 0) && (iThisOffset >= 0) && (iThisOffset <= m_iLength - (long) iLength) && (iOtherOffset <= aOtherBytes.length - (long) iLength))
		{
			do
			{
				if (iLength-- <= 0)
				{
					return true;
				}
			} while (aThisBytes[iThisOffset++] == aOtherBytes[iOtherOffset++]);
			return false;
		}
		return false;
	}

	public int lastIndexOf(int iCharacter)
	{
		return lastIndexOf(iCharacter, m_iLength - 1);
	}

	public int lastIndexOf(int iCharacter, int iIndex)
	{
		int iLength = m_iLength;
		byte aBytes[] = m_aCharacterBytes;
		if (iIndex < 0)
		{
			return -1;
		}
		else if (iIndex >= iLength)
		{
			return -1;
		}
		for (; iIndex >= 0; --iIndex)
		{
			if (aBytes[iIndex] == iCharacter)
			{
				return iIndex;
			}
		}
		return -1;
	}

	/**
	 * Returns the index within this string of the last occurrence of the specified substring.
	 * 
	 * @param bstrText
	 *            the substring to search for.
	 * @return the index of the last occurrence of the specified substring, or <code>-1</code> if there is no such occurrence.
	 */
	public int lastIndexOf(ByteString bstrText)
	{
		return lastIndexOf(bstrText.m_aCharacterBytes, m_iLength);
	}

	public ByteString concat(ByteString bstrAddedText)
	{
		int addLength = bstrAddedText.length();
		int thisLength = m_iLength;
		// An empty argument returns this instance itself, not a copy.
		if (addLength == 0)
		{
			return this;
		}
		byte[] aConcatBytes = new byte[thisLength + addLength];
		getBytes(0, thisLength, aConcatBytes, 0);
		bstrAddedText.getBytes(0, addLength, aConcatBytes, thisLength);
		return new ByteString(aConcatBytes);
	}

	public ByteString concat(String strAddedText)
	{
		// addLength counts chars but sizes a byte array. This relies on the encoding writing one
		// byte per char, which ISO-8859-1 does.
		int addLength = strAddedText.length();
		int thisLength = m_iLength;
		if (addLength == 0)
		{
			return this;
		}
		byte[] aConcatBytes = new byte[thisLength + addLength];
		byte[] aAddedBytes = null;
		try
		{
			aAddedBytes = strAddedText.getBytes(m_strEncoding);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			aAddedBytes = strAddedText.getBytes();
		}
		getBytes(0, thisLength, aConcatBytes, 0);
		System.arraycopy(aAddedBytes, 0, aConcatBytes, thisLength, addLength);
		return new ByteString(aConcatBytes);
	}

	/**
	 * Returns the index within this string of the last occurrence of the specified substring.
	 * 
	 * @param strText
	 *            the substring to search for.
	 * @return the index of the last occurrence of the specified substring, or <code>-1</code> if there is no such occurrence.
	 */
	public int lastIndexOf(String strText)
	{
		try
		{
			return lastIndexOf(strText.getBytes(m_strEncoding), m_iLength);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			return lastIndexOf(strText.getBytes(), m_iLength);
		}
	}

	/**
	 * Returns the index within this string of the last occurrence of the specified substring, searching backward starting at the specified index.
	 * 
	 * @param bstrText
	 *            the ByteString search for.
	 * @param iBeginIndex
	 *            the index to start the search from.
	 * @return the index of the last occurrence of the specified substring, searching backward from the specified index.
	 */
	public int lastIndexOf(ByteString bstrText, int iBeginIndex)
	{
		return lastIndexOf(bstrText.m_aCharacterBytes, iBeginIndex);
	}

	/**
	 * Tests if this string ends with the specified suffix.
	 * 
	 * @param strText
	 *            the String search for.
	 * @return <code>true</code> if the character sequence represented by the argument is a suffix of the character sequence represented by this object;
	 *         <code>false</code> otherwise. Note that the result will be <code>true</code> if the argument is the empty string or is equal to this
	 *         <code>String</code> object as determined by the <code>java.lang.Object.equals(Object)</code> method.
	 */
	public boolean endsWith(String strText)
	{
		try
		{
			// The offset is computed from the char count; with one byte per char it equals the
			// suffix's byte length, so startsWith tests the last bytes. A suffix longer than this
			// string gives a negative offset and false.
			return startsWith(strText.getBytes(m_strEncoding), m_iLength - strText.length());
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			return startsWith(strText.getBytes(), m_iLength - strText.length());
		}
	}

	/**
	 * Tests if this string ends with the specified suffix.
	 * 
	 * @param bstrText
	 *            the ByteString search for.
	 * @return <code>true</code> if the character sequence represented by the argument is a suffix of the character sequence represented by this object;
	 *         <code>false</code> otherwise. Note that the result will be <code>true</code> if the argument is the empty string or is equal to this
	 *         <code>ByteString</code> object as determined by the <code>java.lang.Object.equals(Object)</code> method.
	 */
	public boolean endsWith(ByteString bstrText)
	{
		// A suffix longer than this string gives a negative offset, which startsWith rejects with
		// false.
		return startsWith(bstrText, m_iLength - bstrText.m_iLength);
	}

	/**
	 * Returns the index within this string of the last occurrence of the specified substring, searching backward starting at the specified index.
	 * 
	 * @param strText
	 *            the String search for.
	 * @param iBeginIndex
	 *            the index to start the search from.
	 * @return the index of the last occurrence of the specified substring, searching backward from the specified index.
	 */
	public int lastIndexOf(String strText, int iBeginIndex)
	{
		try
		{
			return lastIndexOf(strText.getBytes(m_strEncoding), iBeginIndex);
		}
		catch (UnsupportedEncodingException invalidEncoding)
		{
			return lastIndexOf(strText.getBytes(), iBeginIndex);
		}
	}

	/**
	 * Returns the index within this string of the last occurrence of the specified sequence of bytes, searching backward starting at the specified index.
	 * 
	 * @param aSearchedBytes
	 *            the sequence bytes to search for.
	 * @param iIndex
	 *            the index to start the search from.
	 * @return the index of the last occurrence of the specified sequence of bytes, searching backward from the specified index.
	 */
	public int lastIndexOf(byte[] aSearchedBytes, int iIndex)
	{
		byte aThisBytes[] = m_aCharacterBytes;
		int iThisLength = m_iLength;
		int iSearchedLength = aSearchedBytes.length;
		int iLastIndex = iSearchedLength - 1;
		int iRightIndex = iThisLength - iSearchedLength;
		if (iIndex < 0)
		{
			return -1;
		}
		if (iIndex > iRightIndex)
		{
			iIndex = iRightIndex;
		}
		if (iSearchedLength == 0)
		{
			return iIndex;
		}
		if (iIndex >= iThisLength)
		{
			// handle degenerate cases
			if (iThisLength == 0 && iIndex == 0 && iSearchedLength == 0)
				return 0;
			return -1;
		}
		// Look for the last byte from the right, then compare the preceding bytes.
		byte bLastChar = aSearchedBytes[iLastIndex];
		int min = iLastIndex;
		int i = min + iIndex;
		boolean fLoop = true;
		while (fLoop)
		{
			while (i >= min && aThisBytes[i] != bLastChar)
			{
				--i;
			}
			if (i >= min)
			{
				// We found the last character. See if the rest of this string matches.
				int j = i - 1;
				int start = j - (iSearchedLength - 1);
				int k = iLastIndex - 1;
				while (true)
				{
					if (j <= start)
					{
						// found;
						return start + 1;
					}
					if (aThisBytes[j--] != aSearchedBytes[k--])
					{
						break;
					}
				}
			}
			else
			{
				// No character found
				fLoop = false;
			}
			--i;
		}
		return -1;
	}

	/**
	 * Replace all occurrences of <code>oldChar</code> in this string with <code>newChar</code>.
	 * 
	 * @param oldChar
	 *            the old character.
	 * @param newChar
	 *            the new character.
	 */
	public void replaceThis(byte oldChar, byte newChar)
	{
		int iLength = m_iLength;
		byte aBytes[] = m_aCharacterBytes;
		if (oldChar != newChar)
		{
			int i = -1;
			while (++i < iLength)
			{
				if (aBytes[i] == oldChar)
				{
					aBytes[i] = newChar;
				}
			}
		}
		// The hash is reset even when nothing was replaced; recomputing gives the same value.
		m_iHashCode = 0;
	}

	/**
	 * Removes leading white spaces and trailing white spaces from this string.
	 */
	public void trimThis()
	{
		byte aBytes[] = m_aCharacterBytes;
		int iLeftIndex = 0;
		int iRightIndex = m_iLength - 1;
		boolean fLeftComplete = false;
		boolean fRightComplete = false;
		while (iLeftIndex <= iRightIndex && !(fLeftComplete && fRightComplete))
		{
			if (ByteCharacter.isWhiteSpace(aBytes[iLeftIndex]))
			{
				++iLeftIndex;
			}
			else
			{
				fLeftComplete = true;
			}
			if (ByteCharacter.isWhiteSpace(aBytes[iRightIndex]))
			{
				--iRightIndex;
			}
			else
			{
				fRightComplete = true;
			}
		}
		if (iLeftIndex > iRightIndex)
		{
			// Unlike trim, this case installs a new empty array and never the shared constant.
			m_aCharacterBytes = new byte[0];
			m_iLength = 0;
			m_iHashCode = 0;
			return;
		}
		int iLength = (iRightIndex - iLeftIndex + 1);
		byte aNewBytes[] = new byte[iLength];
		System.arraycopy(aBytes, iLeftIndex, aNewBytes, 0, iLength);
		m_aCharacterBytes = aNewBytes;
		m_iLength = iLength;
		// The bytes and length changed, so the cached hash is dropped.
		m_iHashCode = 0;
	}
}
