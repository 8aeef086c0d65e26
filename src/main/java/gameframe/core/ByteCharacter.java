/*
 * Wraps a single 8-bit character as an object and supplies static helpers that work on raw bytes
 * of the same kind. Two 256-entry lookup tables, filled once in the static initializer, drive case
 * conversion. The instance methods getLower and getUpper and the static toLowerCase and
 * toUpperCase all index those tables with the unsigned value of the byte. Bytes are read signed
 * where they are compared or hashed, and unsigned where they index a table or become a Java char,
 * so one byte can appear as -23 in one place and 0xE9 in another. Named constants cover the
 * control codes and the few printable characters that the predicates test.
 */
package gameframe.core;

public class ByteCharacter
{

   /**
    * Lower bound of the byte range when bytes are read unsigned.
    */
   public static final byte MIN_VALUE = (byte)0x00;

   /**
    * (byte)0xff is -1 as a signed Java byte, so this is the top of the range only in the unsigned
    * reading (byteChar & 0xff == 255); compared signed, it is less than MIN_VALUE.
    */
   public static final byte MAX_VALUE = (byte)0xff;


   /**
    * The wrapped byte, assigned in the constructor. It is read unsigned (& 0xff) for table lookups
    * and char conversion, and signed for hashCode, compareTo and equals.
    */
   protected byte m_byteChar;


   /**
    * Control codes 0x00 through 0x1F. isControlCharacter treats this whole run as one range
    * bounded by CTRL_NULL and CTRL_UNIT_SEPARATOR, so the values must stay contiguous.
    */
   public static final byte CTRL_NULL =                        (byte)0x00;

   public static final byte CTRL_START_OF_HEADING =            (byte)0x01;

   public static final byte CTRL_START_OF_TEXT =               (byte)0x02;

   public static final byte CTRL_END_OF_TEXT =                 (byte)0x03;

   public static final byte CTRL_END_OF_TRANSMISSION =         (byte)0x04;

   public static final byte CTRL_ENQUIRY =                     (byte)0x05;

   public static final byte CTRL_ACKNOWLEDGE =                 (byte)0x06;

   public static final byte CTRL_BELL =                        (byte)0x07;

   public static final byte CTRL_BACKSPACE =                   (byte)0x08;

   public static final byte CTRL_HORIZONTAL_TAB =              (byte)0x09;

   public static final byte CTRL_LINE_FEED =                   (byte)0x0A;

   public static final byte CTRL_VERTICAL_TAB =                (byte)0x0B;

   public static final byte CTRL_FORM_FEED =                   (byte)0x0C;

   public static final byte CTRL_CARRIAGE_RETURN =             (byte)0x0D;

   public static final byte CTRL_SHIFT_OUT =                   (byte)0x0E;

   public static final byte CTRL_SHIFT_IN =                    (byte)0x0F;

   public static final byte CTRL_DATA_LINK_ESCAPE =            (byte)0x10;

   public static final byte CTRL_DEVICE_CTRL_1 =               (byte)0x11;

   public static final byte CTRL_DEVICE_CTRL_2 =               (byte)0x12;

   public static final byte CTRL_DEVICE_CTRL_3 =               (byte)0x13;

   public static final byte CTRL_DEVICE_CTRL_4 =               (byte)0x14;

   public static final byte CTRL_NEGATIVE_ACKNOWLEDGE =        (byte)0x15;

   public static final byte CTRL_SYNCHRONOUS_IDLE =            (byte)0x16;

   public static final byte CTRL_END_OF_TRANSMISSION_BLOCK =   (byte)0x17;

   public static final byte CTRL_CANCEL =                      (byte)0x18;

   public static final byte CTRL_END_OF_MEDIUM =               (byte)0x19;

   public static final byte CTRL_SUBSTITUTE =                  (byte)0x1A;

   public static final byte CTRL_ESCAPE =                      (byte)0x1B;

   public static final byte CTRL_FILE_SEPARATOR =              (byte)0x1C;

   public static final byte CTRL_GROUP_SEPARATOR =             (byte)0x1D;

   public static final byte CTRL_RECORD_SEPARATOR =            (byte)0x1E;

   /**
    * Upper bound of the first range in isControlCharacter; 0x20, the space, is the first byte
    * above it that is not a control code.
    */
   public static final byte CTRL_UNIT_SEPARATOR =              (byte)0x1F;

   /**
    * 0x7F (127) is the largest positive byte and the only control code that falls between the two
    * ranges, so isControlCharacter tests it on its own.
    */
   public static final byte CTRL_DELETE =              (byte)0x7F;

   /**
    * (byte)0x80 is -128 as a signed byte, the lowest byte value, and it serves as the lower bound
    * of the second range in isControlCharacter.
    */
   public static final byte CTRL_UNKNOWN1 =                    (byte)0x80;

   public static final byte CTRL_UNKNOWN2 =                    (byte)0x81;

   public static final byte CTRL_BREAK_PERMITTED_HERE =        (byte)0x82;

   public static final byte CTRL_NO_BREAK_HERE =               (byte)0x83;

   public static final byte CTRL_UNKNOWN3 =                    (byte)0x84;

   public static final byte CTRL_NEXT_LINE =                   (byte)0x85;

   public static final byte CTRL_START_OF_SELECTED_AREA =      (byte)0x86;

   public static final byte CTRL_END_OF_SELECTED_AREA =        (byte)0x87;

   public static final byte CTRL_CHARACTER_TAB_SET =           (byte)0x88;

   public static final byte CTRL_CHARACTER_TAB_WITH_JUSTIFICATION = (byte)0x89;

   public static final byte CTRL_LINE_TAB_SET =                (byte)0x8A;

   public static final byte CTRL_PARTIAL_LINE_DOWN =           (byte)0x8B;

   public static final byte CTRL_PARTIAL_LINE_UP =             (byte)0x8C;

   public static final byte CTRL_REVERSE_LINE_FEED =           (byte)0x8D;

   public static final byte CTRL_SINGLE_SHIFT_2 =              (byte)0x8E;

   public static final byte CTRL_SINGLE_SHIFT_3 =              (byte)0x8F;

   public static final byte CTRL_DEVICE_CTRL_STRING =          (byte)0x90;

   public static final byte CTRL_PRIVATE_USE_1 =               (byte)0x91;

   public static final byte CTRL_PRIVATE_USE_2 =               (byte)0x92;

   public static final byte CTRL_SET_TRANSMIT_STATE =          (byte)0x93;

   public static final byte CTRL_CANCEL_CHARACTER =            (byte)0x94;

   public static final byte CTRL_MESSAGE_WAITING =             (byte)0x95;

   public static final byte CTRL_START_OF_GUARDED_AREA =       (byte)0x96;

   public static final byte CTRL_END_OF_GUARDED_AREA =         (byte)0x97;

   public static final byte CTRL_START_STRING =                (byte)0x98;

   public static final byte CTRL_UNKNOWN4 =                    (byte)0x99;

   public static final byte CTRL_SINGLE_CHARACTER_INTRODUCER = (byte)0x9A;

   public static final byte CTRL_CTRL_SEQUENCE_INTRODUCER =    (byte)0x9B;

   public static final byte CTRL_STRING_TERMINATOR =           (byte)0x9C;

   public static final byte CTRL_OPERATING_SYSTEM_COMMAND =    (byte)0x9D;

   public static final byte CTRL_PRIVACY_MESSAGE =             (byte)0x9E;

   /**
    * (byte)0x9F is -97 as a signed byte and is the upper bound of the second control range;
    * together with CTRL_UNKNOWN1 it spans the 32 bytes 0x80 through 0x9F.
    */
   public static final byte CTRL_APPLICATION_PROGRAM_COMMAND = (byte)0x9F;


   /**
    * Printable ASCII bytes. Every value here is below 0x80, so the plain (byte) cast keeps the
    * char value unchanged.
    */
   public static final byte CHAR_MINUS =                       (byte)'-';

   public static final byte CHAR_SPACE =                       (byte)' ';

   /**
    * 'A' through 'Z' (0x41..0x5A) and 'a' through 'z' (0x61..0x7A) lie 0x20 apart, which is the
    * same offset the case tables apply.
    */
   public static final byte CHAR_CAPITAL_A =                   (byte)'A';

   public static final byte CHAR_CAPITAL_Z =                   (byte)'Z';

   public static final byte CHAR_SMALL_A =                     (byte)'a';

   public static final byte CHAR_SMALL_Z =                     (byte)'z';

   /**
    * The digits '0'..'9' are the consecutive bytes 0x30..0x39, so the digit with value n is CHAR_0
    * + n; for example, CHAR_0 + 7 == CHAR_7 == 0x37.
    */
   public static final byte CHAR_0 =                           (byte)'0';

   public static final byte CHAR_1 =                           (byte)'1';

   public static final byte CHAR_2 =                           (byte)'2';

   public static final byte CHAR_3 =                           (byte)'3';

   public static final byte CHAR_4 =                           (byte)'4';

   public static final byte CHAR_5 =                           (byte)'5';

   public static final byte CHAR_6 =                           (byte)'6';

   public static final byte CHAR_7 =                           (byte)'7';

   public static final byte CHAR_8 =                           (byte)'8';

   public static final byte CHAR_9 =                           (byte)'9';



   /**
    * 128 + 32 = 160 = 0xA0, which is the space code shifted by 128. As a signed byte it is -96,
    * and isWhiteSpace compares it signed on both sides, so the match still holds.
    */
   public static final byte CHAR_NO_BREAK_SPACE =              (byte)(128+32);

   /**
    * 128 + 45 = 173 = 0xAD, which is the code of CHAR_MINUS (45) shifted by 128; as a signed byte
    * it is -83.
    */
   public static final byte CHAR_SOFT_HYPHEN =                 (byte)(128+45);


   // Case mapping tables indexed by the unsigned byte value (Latin-1)
   private final static byte TO_UPPERCASE_LUT[] = new byte[256];

   /**
    * Indexed as TO_LOWERCASE_LUT[b & 0xff]. The mask turns a negative byte such as -64 into 192,
    * because a raw negative index would throw ArrayIndexOutOfBoundsException.
    */
   private final static byte TO_LOWERCASE_LUT[] = new byte[256];


   /**
    * Writes all 256 entries of each table. An entry left out would keep the array default of 0 and
    * silently map that byte to CTRL_NULL, so any edit must keep every index present.
    */
   static
   {
      // 0x00..0x3F have no case and map to themselves.
      TO_LOWERCASE_LUT[0x00] = 0x00;
      TO_LOWERCASE_LUT[0x01] = 0x01;
      TO_LOWERCASE_LUT[0x02] = 0x02;
      TO_LOWERCASE_LUT[0x03] = 0x03;
      TO_LOWERCASE_LUT[0x04] = 0x04;
      TO_LOWERCASE_LUT[0x05] = 0x05;
      TO_LOWERCASE_LUT[0x06] = 0x06;
      TO_LOWERCASE_LUT[0x07] = 0x07;
      TO_LOWERCASE_LUT[0x08] = 0x08;
      TO_LOWERCASE_LUT[0x09] = 0x09;
      TO_LOWERCASE_LUT[0x0A] = 0x0A;
      TO_LOWERCASE_LUT[0x0B] = 0x0B;
      TO_LOWERCASE_LUT[0x0C] = 0x0C;
      TO_LOWERCASE_LUT[0x0D] = 0x0D;
      TO_LOWERCASE_LUT[0x0E] = 0x0E;
      TO_LOWERCASE_LUT[0x0F] = 0x0F;
      TO_LOWERCASE_LUT[0x10] = 0x10;
      TO_LOWERCASE_LUT[0x11] = 0x11;
      TO_LOWERCASE_LUT[0x12] = 0x12;
      TO_LOWERCASE_LUT[0x13] = 0x13;
      TO_LOWERCASE_LUT[0x14] = 0x14;
      TO_LOWERCASE_LUT[0x15] = 0x15;
      TO_LOWERCASE_LUT[0x16] = 0x16;
      TO_LOWERCASE_LUT[0x17] = 0x17;
      TO_LOWERCASE_LUT[0x18] = 0x18;
      TO_LOWERCASE_LUT[0x19] = 0x19;
      TO_LOWERCASE_LUT[0x1A] = 0x1A;
      TO_LOWERCASE_LUT[0x1B] = 0x1B;
      TO_LOWERCASE_LUT[0x1C] = 0x1C;
      TO_LOWERCASE_LUT[0x1D] = 0x1D;
      TO_LOWERCASE_LUT[0x1E] = 0x1E;
      TO_LOWERCASE_LUT[0x1F] = 0x1F;

      TO_LOWERCASE_LUT[0x20] = 0x20;
      TO_LOWERCASE_LUT[0x21] = 0x21;
      TO_LOWERCASE_LUT[0x22] = 0x22;
      TO_LOWERCASE_LUT[0x23] = 0x23;
      TO_LOWERCASE_LUT[0x24] = 0x24;
      TO_LOWERCASE_LUT[0x25] = 0x25;
      TO_LOWERCASE_LUT[0x26] = 0x26;
      TO_LOWERCASE_LUT[0x27] = 0x27;
      TO_LOWERCASE_LUT[0x28] = 0x28;
      TO_LOWERCASE_LUT[0x29] = 0x29;
      TO_LOWERCASE_LUT[0x2A] = 0x2A;
      TO_LOWERCASE_LUT[0x2B] = 0x2B;
      TO_LOWERCASE_LUT[0x2C] = 0x2C;
      TO_LOWERCASE_LUT[0x2D] = 0x2D;
      TO_LOWERCASE_LUT[0x2E] = 0x2E;
      TO_LOWERCASE_LUT[0x2F] = 0x2F;
      TO_LOWERCASE_LUT[0x30] = 0x30;
      TO_LOWERCASE_LUT[0x31] = 0x31;
      TO_LOWERCASE_LUT[0x32] = 0x32;
      TO_LOWERCASE_LUT[0x33] = 0x33;
      TO_LOWERCASE_LUT[0x34] = 0x34;
      TO_LOWERCASE_LUT[0x35] = 0x35;
      TO_LOWERCASE_LUT[0x36] = 0x36;
      TO_LOWERCASE_LUT[0x37] = 0x37;
      TO_LOWERCASE_LUT[0x38] = 0x38;
      TO_LOWERCASE_LUT[0x39] = 0x39;
      TO_LOWERCASE_LUT[0x3A] = 0x3A;
      TO_LOWERCASE_LUT[0x3B] = 0x3B;
      TO_LOWERCASE_LUT[0x3C] = 0x3C;
      TO_LOWERCASE_LUT[0x3D] = 0x3D;
      TO_LOWERCASE_LUT[0x3E] = 0x3E;
      TO_LOWERCASE_LUT[0x3F] = 0x3F;

      // 0x41..0x5A map to 0x61..0x7A by adding 0x20; for example, 'A' 0x41 becomes 'a' 0x61. 0x40
      // and 0x5B..0x5F are left as they are.
      TO_LOWERCASE_LUT[0x40] = 0x40;
      TO_LOWERCASE_LUT[0x41] = 0x61;
      TO_LOWERCASE_LUT[0x42] = 0x62;
      TO_LOWERCASE_LUT[0x43] = 0x63;
      TO_LOWERCASE_LUT[0x44] = 0x64;
      TO_LOWERCASE_LUT[0x45] = 0x65;
      TO_LOWERCASE_LUT[0x46] = 0x66;
      TO_LOWERCASE_LUT[0x47] = 0x67;
      TO_LOWERCASE_LUT[0x48] = 0x68;
      TO_LOWERCASE_LUT[0x49] = 0x69;
      TO_LOWERCASE_LUT[0x4A] = 0x6A;
      TO_LOWERCASE_LUT[0x4B] = 0x6B;
      TO_LOWERCASE_LUT[0x4C] = 0x6C;
      TO_LOWERCASE_LUT[0x4D] = 0x6D;
      TO_LOWERCASE_LUT[0x4E] = 0x6E;
      TO_LOWERCASE_LUT[0x4F] = 0x6F;
      TO_LOWERCASE_LUT[0x50] = 0x70;
      TO_LOWERCASE_LUT[0x51] = 0x71;
      TO_LOWERCASE_LUT[0x52] = 0x72;
      TO_LOWERCASE_LUT[0x53] = 0x73;
      TO_LOWERCASE_LUT[0x54] = 0x74;
      TO_LOWERCASE_LUT[0x55] = 0x75;
      TO_LOWERCASE_LUT[0x56] = 0x76;
      TO_LOWERCASE_LUT[0x57] = 0x77;
      TO_LOWERCASE_LUT[0x58] = 0x78;
      TO_LOWERCASE_LUT[0x59] = 0x79;
      TO_LOWERCASE_LUT[0x5A] = 0x7A;
      TO_LOWERCASE_LUT[0x5B] = 0x5B;
      TO_LOWERCASE_LUT[0x5C] = 0x5C;
      TO_LOWERCASE_LUT[0x5D] = 0x5D;
      TO_LOWERCASE_LUT[0x5E] = 0x5E;
      TO_LOWERCASE_LUT[0x5F] = 0x5F;

      // Lowercase letters and everything else up to 0x7F map to themselves, so lowering a
      // lowercase byte returns it unchanged.
      TO_LOWERCASE_LUT[0x60] = 0x60;
      TO_LOWERCASE_LUT[0x61] = 0x61;
      TO_LOWERCASE_LUT[0x62] = 0x62;
      TO_LOWERCASE_LUT[0x63] = 0x63;
      TO_LOWERCASE_LUT[0x64] = 0x64;
      TO_LOWERCASE_LUT[0x65] = 0x65;
      TO_LOWERCASE_LUT[0x66] = 0x66;
      TO_LOWERCASE_LUT[0x67] = 0x67;
      TO_LOWERCASE_LUT[0x68] = 0x68;
      TO_LOWERCASE_LUT[0x69] = 0x69;
      TO_LOWERCASE_LUT[0x6A] = 0x6A;
      TO_LOWERCASE_LUT[0x6B] = 0x6B;
      TO_LOWERCASE_LUT[0x6C] = 0x6C;
      TO_LOWERCASE_LUT[0x6D] = 0x6D;
      TO_LOWERCASE_LUT[0x6E] = 0x6E;
      TO_LOWERCASE_LUT[0x6F] = 0x6F;
      TO_LOWERCASE_LUT[0x70] = 0x70;
      TO_LOWERCASE_LUT[0x71] = 0x71;
      TO_LOWERCASE_LUT[0x72] = 0x72;
      TO_LOWERCASE_LUT[0x73] = 0x73;
      TO_LOWERCASE_LUT[0x74] = 0x74;
      TO_LOWERCASE_LUT[0x75] = 0x75;
      TO_LOWERCASE_LUT[0x76] = 0x76;
      TO_LOWERCASE_LUT[0x77] = 0x77;
      TO_LOWERCASE_LUT[0x78] = 0x78;
      TO_LOWERCASE_LUT[0x79] = 0x79;
      TO_LOWERCASE_LUT[0x7A] = 0x7A;
      TO_LOWERCASE_LUT[0x7B] = 0x7B;
      TO_LOWERCASE_LUT[0x7C] = 0x7C;
      TO_LOWERCASE_LUT[0x7D] = 0x7D;
      TO_LOWERCASE_LUT[0x7E] = 0x7E;
      TO_LOWERCASE_LUT[0x7F] = 0x7F;

      // From 0x80 upward the literals exceed the byte maximum of 127, so each one needs the (byte)
      // cast to compile; 0x80 is stored as -128.
      TO_LOWERCASE_LUT[0x80] = (byte)0x80;
      TO_LOWERCASE_LUT[0x81] = (byte)0x81;
      TO_LOWERCASE_LUT[0x82] = (byte)0x82;
      TO_LOWERCASE_LUT[0x83] = (byte)0x83;
      TO_LOWERCASE_LUT[0x84] = (byte)0x84;
      TO_LOWERCASE_LUT[0x85] = (byte)0x85;
      TO_LOWERCASE_LUT[0x86] = (byte)0x86;
      TO_LOWERCASE_LUT[0x87] = (byte)0x87;
      TO_LOWERCASE_LUT[0x88] = (byte)0x88;
      TO_LOWERCASE_LUT[0x89] = (byte)0x89;
      TO_LOWERCASE_LUT[0x8A] = (byte)0x8A;
      TO_LOWERCASE_LUT[0x8B] = (byte)0x8B;
      TO_LOWERCASE_LUT[0x8C] = (byte)0x8C;
      TO_LOWERCASE_LUT[0x8D] = (byte)0x8D;
      TO_LOWERCASE_LUT[0x8E] = (byte)0x8E;
      TO_LOWERCASE_LUT[0x8F] = (byte)0x8F;
      TO_LOWERCASE_LUT[0x90] = (byte)0x90;
      TO_LOWERCASE_LUT[0x91] = (byte)0x91;
      TO_LOWERCASE_LUT[0x92] = (byte)0x92;
      TO_LOWERCASE_LUT[0x93] = (byte)0x93;
      TO_LOWERCASE_LUT[0x94] = (byte)0x94;
      TO_LOWERCASE_LUT[0x95] = (byte)0x95;
      TO_LOWERCASE_LUT[0x96] = (byte)0x96;
      TO_LOWERCASE_LUT[0x97] = (byte)0x97;
      TO_LOWERCASE_LUT[0x98] = (byte)0x98;
      TO_LOWERCASE_LUT[0x99] = (byte)0x99;
      TO_LOWERCASE_LUT[0x9A] = (byte)0x9A;
      TO_LOWERCASE_LUT[0x9B] = (byte)0x9B;
      TO_LOWERCASE_LUT[0x9C] = (byte)0x9C;
      TO_LOWERCASE_LUT[0x9D] = (byte)0x9D;
      TO_LOWERCASE_LUT[0x9E] = (byte)0x9E;
      TO_LOWERCASE_LUT[0x9F] = (byte)0x9F;

      // 0xA0..0xBF map to themselves in both tables.
      TO_LOWERCASE_LUT[0xA0] = (byte)0xA0;
      TO_LOWERCASE_LUT[0xA1] = (byte)0xA1;
      TO_LOWERCASE_LUT[0xA2] = (byte)0xA2;
      TO_LOWERCASE_LUT[0xA3] = (byte)0xA3;
      TO_LOWERCASE_LUT[0xA4] = (byte)0xA4;
      TO_LOWERCASE_LUT[0xA5] = (byte)0xA5;
      TO_LOWERCASE_LUT[0xA6] = (byte)0xA6;
      TO_LOWERCASE_LUT[0xA7] = (byte)0xA7;
      TO_LOWERCASE_LUT[0xA8] = (byte)0xA8;
      TO_LOWERCASE_LUT[0xA9] = (byte)0xA9;
      TO_LOWERCASE_LUT[0xAA] = (byte)0xAA;
      TO_LOWERCASE_LUT[0xAB] = (byte)0xAB;
      TO_LOWERCASE_LUT[0xAC] = (byte)0xAC;
      TO_LOWERCASE_LUT[0xAD] = (byte)0xAD;
      TO_LOWERCASE_LUT[0xAE] = (byte)0xAE;
      TO_LOWERCASE_LUT[0xAF] = (byte)0xAF;
      TO_LOWERCASE_LUT[0xB0] = (byte)0xB0;
      TO_LOWERCASE_LUT[0xB1] = (byte)0xB1;
      TO_LOWERCASE_LUT[0xB2] = (byte)0xB2;
      TO_LOWERCASE_LUT[0xB3] = (byte)0xB3;
      TO_LOWERCASE_LUT[0xB4] = (byte)0xB4;
      TO_LOWERCASE_LUT[0xB5] = (byte)0xB5;
      TO_LOWERCASE_LUT[0xB6] = (byte)0xB6;
      TO_LOWERCASE_LUT[0xB7] = (byte)0xB7;
      TO_LOWERCASE_LUT[0xB8] = (byte)0xB8;
      TO_LOWERCASE_LUT[0xB9] = (byte)0xB9;
      TO_LOWERCASE_LUT[0xBA] = (byte)0xBA;
      TO_LOWERCASE_LUT[0xBB] = (byte)0xBB;
      TO_LOWERCASE_LUT[0xBC] = (byte)0xBC;
      TO_LOWERCASE_LUT[0xBD] = (byte)0xBD;
      TO_LOWERCASE_LUT[0xBE] = (byte)0xBE;
      TO_LOWERCASE_LUT[0xBF] = (byte)0xBF;

      // 0xC0..0xDE map to the byte 0x20 higher, mirroring the ASCII letters; for example, 0xC9
      // becomes 0xE9.
      TO_LOWERCASE_LUT[0xC0] = (byte)0xE0;
      TO_LOWERCASE_LUT[0xC1] = (byte)0xE1;
      TO_LOWERCASE_LUT[0xC2] = (byte)0xE2;
      TO_LOWERCASE_LUT[0xC3] = (byte)0xE3;
      TO_LOWERCASE_LUT[0xC4] = (byte)0xE4;
      TO_LOWERCASE_LUT[0xC5] = (byte)0xE5;
      TO_LOWERCASE_LUT[0xC6] = (byte)0xE6;
      TO_LOWERCASE_LUT[0xC7] = (byte)0xE7;
      TO_LOWERCASE_LUT[0xC8] = (byte)0xE8;
      TO_LOWERCASE_LUT[0xC9] = (byte)0xE9;
      TO_LOWERCASE_LUT[0xCA] = (byte)0xEA;
      TO_LOWERCASE_LUT[0xCB] = (byte)0xEB;
      TO_LOWERCASE_LUT[0xCC] = (byte)0xEC;
      TO_LOWERCASE_LUT[0xCD] = (byte)0xED;
      TO_LOWERCASE_LUT[0xCE] = (byte)0xEE;
      TO_LOWERCASE_LUT[0xCF] = (byte)0xEF;
      TO_LOWERCASE_LUT[0xD0] = (byte)0xF0;
      TO_LOWERCASE_LUT[0xD1] = (byte)0xF1;
      TO_LOWERCASE_LUT[0xD2] = (byte)0xF2;
      TO_LOWERCASE_LUT[0xD3] = (byte)0xF3;
      TO_LOWERCASE_LUT[0xD4] = (byte)0xF4;
      TO_LOWERCASE_LUT[0xD5] = (byte)0xF5;
      TO_LOWERCASE_LUT[0xD6] = (byte)0xF6;
      // 0xD7 breaks the +0x20 pattern and maps to itself. TO_UPPERCASE_LUT[0xF7] likewise keeps
      // 0xF7, so 0xD7 and 0xF7 are never paired.
      TO_LOWERCASE_LUT[0xD7] = (byte)0xD7;
      TO_LOWERCASE_LUT[0xD8] = (byte)0xF8;
      TO_LOWERCASE_LUT[0xD9] = (byte)0xF9;
      TO_LOWERCASE_LUT[0xDA] = (byte)0xFA;
      TO_LOWERCASE_LUT[0xDB] = (byte)0xFB;
      TO_LOWERCASE_LUT[0xDC] = (byte)0xFC;
      TO_LOWERCASE_LUT[0xDD] = (byte)0xFD;
      TO_LOWERCASE_LUT[0xDE] = (byte)0xFE;
      // 0xDF maps to itself here and also in TO_UPPERCASE_LUT, so it never changes case.
      TO_LOWERCASE_LUT[0xDF] = (byte)0xDF;
      // 0xE0..0xFF are already lowercase or caseless and map to themselves.
      TO_LOWERCASE_LUT[0xE0] = (byte)0xE0;
      TO_LOWERCASE_LUT[0xE1] = (byte)0xE1;
      TO_LOWERCASE_LUT[0xE2] = (byte)0xE2;
      TO_LOWERCASE_LUT[0xE3] = (byte)0xE3;
      TO_LOWERCASE_LUT[0xE4] = (byte)0xE4;
      TO_LOWERCASE_LUT[0xE5] = (byte)0xE5;
      TO_LOWERCASE_LUT[0xE6] = (byte)0xE6;
      TO_LOWERCASE_LUT[0xE7] = (byte)0xE7;
      TO_LOWERCASE_LUT[0xE8] = (byte)0xE8;
      TO_LOWERCASE_LUT[0xE9] = (byte)0xE9;
      TO_LOWERCASE_LUT[0xEA] = (byte)0xEA;
      TO_LOWERCASE_LUT[0xEB] = (byte)0xEB;
      TO_LOWERCASE_LUT[0xEC] = (byte)0xEC;
      TO_LOWERCASE_LUT[0xED] = (byte)0xED;
      TO_LOWERCASE_LUT[0xEE] = (byte)0xEE;
      TO_LOWERCASE_LUT[0xEF] = (byte)0xEF;
      TO_LOWERCASE_LUT[0xF0] = (byte)0xF0;
      TO_LOWERCASE_LUT[0xF1] = (byte)0xF1;
      TO_LOWERCASE_LUT[0xF2] = (byte)0xF2;
      TO_LOWERCASE_LUT[0xF3] = (byte)0xF3;
      TO_LOWERCASE_LUT[0xF4] = (byte)0xF4;
      TO_LOWERCASE_LUT[0xF5] = (byte)0xF5;
      TO_LOWERCASE_LUT[0xF6] = (byte)0xF6;
      TO_LOWERCASE_LUT[0xF7] = (byte)0xF7;
      TO_LOWERCASE_LUT[0xF8] = (byte)0xF8;
      TO_LOWERCASE_LUT[0xF9] = (byte)0xF9;
      TO_LOWERCASE_LUT[0xFA] = (byte)0xFA;
      TO_LOWERCASE_LUT[0xFB] = (byte)0xFB;
      TO_LOWERCASE_LUT[0xFC] = (byte)0xFC;
      TO_LOWERCASE_LUT[0xFD] = (byte)0xFD;
      TO_LOWERCASE_LUT[0xFE] = (byte)0xFE;
      TO_LOWERCASE_LUT[0xFF] = (byte)0xFF;

      // Mirror of TO_LOWERCASE_LUT: each pair that table lowers is raised back here, so
      // toUpperCase(toLowerCase(b)) == b for any uppercase letter b.
      TO_UPPERCASE_LUT[0x00] = 0x00;
      TO_UPPERCASE_LUT[0x01] = 0x01;
      TO_UPPERCASE_LUT[0x02] = 0x02;
      TO_UPPERCASE_LUT[0x03] = 0x03;
      TO_UPPERCASE_LUT[0x04] = 0x04;
      TO_UPPERCASE_LUT[0x05] = 0x05;
      TO_UPPERCASE_LUT[0x06] = 0x06;
      TO_UPPERCASE_LUT[0x07] = 0x07;
      TO_UPPERCASE_LUT[0x08] = 0x08;
      TO_UPPERCASE_LUT[0x09] = 0x09;
      TO_UPPERCASE_LUT[0x0A] = 0x0A;
      TO_UPPERCASE_LUT[0x0B] = 0x0B;
      TO_UPPERCASE_LUT[0x0C] = 0x0C;
      TO_UPPERCASE_LUT[0x0D] = 0x0D;
      TO_UPPERCASE_LUT[0x0E] = 0x0E;
      TO_UPPERCASE_LUT[0x0F] = 0x0F;
      TO_UPPERCASE_LUT[0x10] = 0x10;
      TO_UPPERCASE_LUT[0x11] = 0x11;
      TO_UPPERCASE_LUT[0x12] = 0x12;
      TO_UPPERCASE_LUT[0x13] = 0x13;
      TO_UPPERCASE_LUT[0x14] = 0x14;
      TO_UPPERCASE_LUT[0x15] = 0x15;
      TO_UPPERCASE_LUT[0x16] = 0x16;
      TO_UPPERCASE_LUT[0x17] = 0x17;
      TO_UPPERCASE_LUT[0x18] = 0x18;
      TO_UPPERCASE_LUT[0x19] = 0x19;
      TO_UPPERCASE_LUT[0x1A] = 0x1A;
      TO_UPPERCASE_LUT[0x1B] = 0x1B;
      TO_UPPERCASE_LUT[0x1C] = 0x1C;
      TO_UPPERCASE_LUT[0x1D] = 0x1D;
      TO_UPPERCASE_LUT[0x1E] = 0x1E;
      TO_UPPERCASE_LUT[0x1F] = 0x1F;

      TO_UPPERCASE_LUT[0x20] = 0x20;
      TO_UPPERCASE_LUT[0x21] = 0x21;
      TO_UPPERCASE_LUT[0x22] = 0x22;
      TO_UPPERCASE_LUT[0x23] = 0x23;
      TO_UPPERCASE_LUT[0x24] = 0x24;
      TO_UPPERCASE_LUT[0x25] = 0x25;
      TO_UPPERCASE_LUT[0x26] = 0x26;
      TO_UPPERCASE_LUT[0x27] = 0x27;
      TO_UPPERCASE_LUT[0x28] = 0x28;
      TO_UPPERCASE_LUT[0x29] = 0x29;
      TO_UPPERCASE_LUT[0x2A] = 0x2A;
      TO_UPPERCASE_LUT[0x2B] = 0x2B;
      TO_UPPERCASE_LUT[0x2C] = 0x2C;
      TO_UPPERCASE_LUT[0x2D] = 0x2D;
      TO_UPPERCASE_LUT[0x2E] = 0x2E;
      TO_UPPERCASE_LUT[0x2F] = 0x2F;
      TO_UPPERCASE_LUT[0x30] = 0x30;
      TO_UPPERCASE_LUT[0x31] = 0x31;
      TO_UPPERCASE_LUT[0x32] = 0x32;
      TO_UPPERCASE_LUT[0x33] = 0x33;
      TO_UPPERCASE_LUT[0x34] = 0x34;
      TO_UPPERCASE_LUT[0x35] = 0x35;
      TO_UPPERCASE_LUT[0x36] = 0x36;
      TO_UPPERCASE_LUT[0x37] = 0x37;
      TO_UPPERCASE_LUT[0x38] = 0x38;
      TO_UPPERCASE_LUT[0x39] = 0x39;
      TO_UPPERCASE_LUT[0x3A] = 0x3A;
      TO_UPPERCASE_LUT[0x3B] = 0x3B;
      TO_UPPERCASE_LUT[0x3C] = 0x3C;
      TO_UPPERCASE_LUT[0x3D] = 0x3D;
      TO_UPPERCASE_LUT[0x3E] = 0x3E;
      TO_UPPERCASE_LUT[0x3F] = 0x3F;

      // The uppercase letters 0x41..0x5A and their neighbours map to themselves.
      TO_UPPERCASE_LUT[0x40] = 0x40;
      TO_UPPERCASE_LUT[0x41] = 0x41;
      TO_UPPERCASE_LUT[0x42] = 0x42;
      TO_UPPERCASE_LUT[0x43] = 0x43;
      TO_UPPERCASE_LUT[0x44] = 0x44;
      TO_UPPERCASE_LUT[0x45] = 0x45;
      TO_UPPERCASE_LUT[0x46] = 0x46;
      TO_UPPERCASE_LUT[0x47] = 0x47;
      TO_UPPERCASE_LUT[0x48] = 0x48;
      TO_UPPERCASE_LUT[0x49] = 0x49;
      TO_UPPERCASE_LUT[0x4A] = 0x4A;
      TO_UPPERCASE_LUT[0x4B] = 0x4B;
      TO_UPPERCASE_LUT[0x4C] = 0x4C;
      TO_UPPERCASE_LUT[0x4D] = 0x4D;
      TO_UPPERCASE_LUT[0x4E] = 0x4E;
      TO_UPPERCASE_LUT[0x4F] = 0x4F;
      TO_UPPERCASE_LUT[0x50] = 0x50;
      TO_UPPERCASE_LUT[0x51] = 0x51;
      TO_UPPERCASE_LUT[0x52] = 0x52;
      TO_UPPERCASE_LUT[0x53] = 0x53;
      TO_UPPERCASE_LUT[0x54] = 0x54;
      TO_UPPERCASE_LUT[0x55] = 0x55;
      TO_UPPERCASE_LUT[0x56] = 0x56;
      TO_UPPERCASE_LUT[0x57] = 0x57;
      TO_UPPERCASE_LUT[0x58] = 0x58;
      TO_UPPERCASE_LUT[0x59] = 0x59;
      TO_UPPERCASE_LUT[0x5A] = 0x5A;
      TO_UPPERCASE_LUT[0x5B] = 0x5B;
      TO_UPPERCASE_LUT[0x5C] = 0x5C;
      TO_UPPERCASE_LUT[0x5D] = 0x5D;
      TO_UPPERCASE_LUT[0x5E] = 0x5E;
      TO_UPPERCASE_LUT[0x5F] = 0x5F;

      // 0x61..0x7A map to 0x41..0x5A by subtracting 0x20; for example, 'z' 0x7A becomes 'Z' 0x5A.
      // 0x60 and 0x7B..0x7F are unchanged.
      TO_UPPERCASE_LUT[0x60] = 0x60;
      TO_UPPERCASE_LUT[0x61] = 0x41;
      TO_UPPERCASE_LUT[0x62] = 0x42;
      TO_UPPERCASE_LUT[0x63] = 0x43;
      TO_UPPERCASE_LUT[0x64] = 0x44;
      TO_UPPERCASE_LUT[0x65] = 0x45;
      TO_UPPERCASE_LUT[0x66] = 0x46;
      TO_UPPERCASE_LUT[0x67] = 0x47;
      TO_UPPERCASE_LUT[0x68] = 0x48;
      TO_UPPERCASE_LUT[0x69] = 0x49;
      TO_UPPERCASE_LUT[0x6A] = 0x4A;
      TO_UPPERCASE_LUT[0x6B] = 0x4B;
      TO_UPPERCASE_LUT[0x6C] = 0x4C;
      TO_UPPERCASE_LUT[0x6D] = 0x4D;
      TO_UPPERCASE_LUT[0x6E] = 0x4E;
      TO_UPPERCASE_LUT[0x6F] = 0x4F;
      TO_UPPERCASE_LUT[0x70] = 0x50;
      TO_UPPERCASE_LUT[0x71] = 0x51;
      TO_UPPERCASE_LUT[0x72] = 0x52;
      TO_UPPERCASE_LUT[0x73] = 0x53;
      TO_UPPERCASE_LUT[0x74] = 0x54;
      TO_UPPERCASE_LUT[0x75] = 0x55;
      TO_UPPERCASE_LUT[0x76] = 0x56;
      TO_UPPERCASE_LUT[0x77] = 0x57;
      TO_UPPERCASE_LUT[0x78] = 0x58;
      TO_UPPERCASE_LUT[0x79] = 0x59;
      TO_UPPERCASE_LUT[0x7A] = 0x5A;
      TO_UPPERCASE_LUT[0x7B] = 0x7B;
      TO_UPPERCASE_LUT[0x7C] = 0x7C;
      TO_UPPERCASE_LUT[0x7D] = 0x7D;
      TO_UPPERCASE_LUT[0x7E] = 0x7E;
      TO_UPPERCASE_LUT[0x7F] = 0x7F;

      // 0x80..0xBF are caseless here and map to themselves; the (byte) casts are needed for the
      // same reason as in the lowercase table.
      TO_UPPERCASE_LUT[0x80] = (byte)0x80;
      TO_UPPERCASE_LUT[0x81] = (byte)0x81;
      TO_UPPERCASE_LUT[0x82] = (byte)0x82;
      TO_UPPERCASE_LUT[0x83] = (byte)0x83;
      TO_UPPERCASE_LUT[0x84] = (byte)0x84;
      TO_UPPERCASE_LUT[0x85] = (byte)0x85;
      TO_UPPERCASE_LUT[0x86] = (byte)0x86;
      TO_UPPERCASE_LUT[0x87] = (byte)0x87;
      TO_UPPERCASE_LUT[0x88] = (byte)0x88;
      TO_UPPERCASE_LUT[0x89] = (byte)0x89;
      TO_UPPERCASE_LUT[0x8A] = (byte)0x8A;
      TO_UPPERCASE_LUT[0x8B] = (byte)0x8B;
      TO_UPPERCASE_LUT[0x8C] = (byte)0x8C;
      TO_UPPERCASE_LUT[0x8D] = (byte)0x8D;
      TO_UPPERCASE_LUT[0x8E] = (byte)0x8E;
      TO_UPPERCASE_LUT[0x8F] = (byte)0x8F;
      TO_UPPERCASE_LUT[0x90] = (byte)0x90;
      TO_UPPERCASE_LUT[0x91] = (byte)0x91;
      TO_UPPERCASE_LUT[0x92] = (byte)0x92;
      TO_UPPERCASE_LUT[0x93] = (byte)0x93;
      TO_UPPERCASE_LUT[0x94] = (byte)0x94;
      TO_UPPERCASE_LUT[0x95] = (byte)0x95;
      TO_UPPERCASE_LUT[0x96] = (byte)0x96;
      TO_UPPERCASE_LUT[0x97] = (byte)0x97;
      TO_UPPERCASE_LUT[0x98] = (byte)0x98;
      TO_UPPERCASE_LUT[0x99] = (byte)0x99;
      TO_UPPERCASE_LUT[0x9A] = (byte)0x9A;
      TO_UPPERCASE_LUT[0x9B] = (byte)0x9B;
      TO_UPPERCASE_LUT[0x9C] = (byte)0x9C;
      TO_UPPERCASE_LUT[0x9D] = (byte)0x9D;
      TO_UPPERCASE_LUT[0x9E] = (byte)0x9E;
      TO_UPPERCASE_LUT[0x9F] = (byte)0x9F;

      TO_UPPERCASE_LUT[0xA0] = (byte)0xA0;
      TO_UPPERCASE_LUT[0xA1] = (byte)0xA1;
      TO_UPPERCASE_LUT[0xA2] = (byte)0xA2;
      TO_UPPERCASE_LUT[0xA3] = (byte)0xA3;
      TO_UPPERCASE_LUT[0xA4] = (byte)0xA4;
      TO_UPPERCASE_LUT[0xA5] = (byte)0xA5;
      TO_UPPERCASE_LUT[0xA6] = (byte)0xA6;
      TO_UPPERCASE_LUT[0xA7] = (byte)0xA7;
      TO_UPPERCASE_LUT[0xA8] = (byte)0xA8;
      TO_UPPERCASE_LUT[0xA9] = (byte)0xA9;
      TO_UPPERCASE_LUT[0xAA] = (byte)0xAA;
      TO_UPPERCASE_LUT[0xAB] = (byte)0xAB;
      TO_UPPERCASE_LUT[0xAC] = (byte)0xAC;
      TO_UPPERCASE_LUT[0xAD] = (byte)0xAD;
      TO_UPPERCASE_LUT[0xAE] = (byte)0xAE;
      TO_UPPERCASE_LUT[0xAF] = (byte)0xAF;
      TO_UPPERCASE_LUT[0xB0] = (byte)0xB0;
      TO_UPPERCASE_LUT[0xB1] = (byte)0xB1;
      TO_UPPERCASE_LUT[0xB2] = (byte)0xB2;
      TO_UPPERCASE_LUT[0xB3] = (byte)0xB3;
      TO_UPPERCASE_LUT[0xB4] = (byte)0xB4;
      TO_UPPERCASE_LUT[0xB5] = (byte)0xB5;
      TO_UPPERCASE_LUT[0xB6] = (byte)0xB6;
      TO_UPPERCASE_LUT[0xB7] = (byte)0xB7;
      TO_UPPERCASE_LUT[0xB8] = (byte)0xB8;
      TO_UPPERCASE_LUT[0xB9] = (byte)0xB9;
      TO_UPPERCASE_LUT[0xBA] = (byte)0xBA;
      TO_UPPERCASE_LUT[0xBB] = (byte)0xBB;
      TO_UPPERCASE_LUT[0xBC] = (byte)0xBC;
      TO_UPPERCASE_LUT[0xBD] = (byte)0xBD;
      TO_UPPERCASE_LUT[0xBE] = (byte)0xBE;
      TO_UPPERCASE_LUT[0xBF] = (byte)0xBF;

      // 0xC0..0xDF are already uppercase or caseless and map to themselves.
      TO_UPPERCASE_LUT[0xC0] = (byte)0xC0;
      TO_UPPERCASE_LUT[0xC1] = (byte)0xC1;
      TO_UPPERCASE_LUT[0xC2] = (byte)0xC2;
      TO_UPPERCASE_LUT[0xC3] = (byte)0xC3;
      TO_UPPERCASE_LUT[0xC4] = (byte)0xC4;
      TO_UPPERCASE_LUT[0xC5] = (byte)0xC5;
      TO_UPPERCASE_LUT[0xC6] = (byte)0xC6;
      TO_UPPERCASE_LUT[0xC7] = (byte)0xC7;
      TO_UPPERCASE_LUT[0xC8] = (byte)0xC8;
      TO_UPPERCASE_LUT[0xC9] = (byte)0xC9;
      TO_UPPERCASE_LUT[0xCA] = (byte)0xCA;
      TO_UPPERCASE_LUT[0xCB] = (byte)0xCB;
      TO_UPPERCASE_LUT[0xCC] = (byte)0xCC;
      TO_UPPERCASE_LUT[0xCD] = (byte)0xCD;
      TO_UPPERCASE_LUT[0xCE] = (byte)0xCE;
      TO_UPPERCASE_LUT[0xCF] = (byte)0xCF;
      TO_UPPERCASE_LUT[0xD0] = (byte)0xD0;
      TO_UPPERCASE_LUT[0xD1] = (byte)0xD1;
      TO_UPPERCASE_LUT[0xD2] = (byte)0xD2;
      TO_UPPERCASE_LUT[0xD3] = (byte)0xD3;
      TO_UPPERCASE_LUT[0xD4] = (byte)0xD4;
      TO_UPPERCASE_LUT[0xD5] = (byte)0xD5;
      TO_UPPERCASE_LUT[0xD6] = (byte)0xD6;
      TO_UPPERCASE_LUT[0xD7] = (byte)0xD7;
      TO_UPPERCASE_LUT[0xD8] = (byte)0xD8;
      TO_UPPERCASE_LUT[0xD9] = (byte)0xD9;
      TO_UPPERCASE_LUT[0xDA] = (byte)0xDA;
      TO_UPPERCASE_LUT[0xDB] = (byte)0xDB;
      TO_UPPERCASE_LUT[0xDC] = (byte)0xDC;
      TO_UPPERCASE_LUT[0xDD] = (byte)0xDD;
      TO_UPPERCASE_LUT[0xDE] = (byte)0xDE;
      TO_UPPERCASE_LUT[0xDF] = (byte)0xDF;

      // 0xE0..0xFE map to the byte 0x20 lower; for example, 0xE9 becomes 0xC9.
      TO_UPPERCASE_LUT[0xE0] = (byte)0xC0;
      TO_UPPERCASE_LUT[0xE1] = (byte)0xC1;
      TO_UPPERCASE_LUT[0xE2] = (byte)0xC2;
      TO_UPPERCASE_LUT[0xE3] = (byte)0xC3;
      TO_UPPERCASE_LUT[0xE4] = (byte)0xC4;
      TO_UPPERCASE_LUT[0xE5] = (byte)0xC5;
      TO_UPPERCASE_LUT[0xE6] = (byte)0xC6;
      TO_UPPERCASE_LUT[0xE7] = (byte)0xC7;
      TO_UPPERCASE_LUT[0xE8] = (byte)0xC8;
      TO_UPPERCASE_LUT[0xE9] = (byte)0xC9;
      TO_UPPERCASE_LUT[0xEA] = (byte)0xCA;
      TO_UPPERCASE_LUT[0xEB] = (byte)0xCB;
      TO_UPPERCASE_LUT[0xEC] = (byte)0xCC;
      TO_UPPERCASE_LUT[0xED] = (byte)0xCD;
      TO_UPPERCASE_LUT[0xEE] = (byte)0xCE;
      TO_UPPERCASE_LUT[0xEF] = (byte)0xCF;
      TO_UPPERCASE_LUT[0xF0] = (byte)0xD0;
      TO_UPPERCASE_LUT[0xF1] = (byte)0xD1;
      TO_UPPERCASE_LUT[0xF2] = (byte)0xD2;
      TO_UPPERCASE_LUT[0xF3] = (byte)0xD3;
      TO_UPPERCASE_LUT[0xF4] = (byte)0xD4;
      TO_UPPERCASE_LUT[0xF5] = (byte)0xD5;
      TO_UPPERCASE_LUT[0xF6] = (byte)0xD6;
      // 0xF7 is left as it is, matching the unchanged 0xD7 in TO_LOWERCASE_LUT.
      TO_UPPERCASE_LUT[0xF7] = (byte)0xF7;
      TO_UPPERCASE_LUT[0xF8] = (byte)0xD8;
      TO_UPPERCASE_LUT[0xF9] = (byte)0xD9;
      TO_UPPERCASE_LUT[0xFA] = (byte)0xDA;
      TO_UPPERCASE_LUT[0xFB] = (byte)0xDB;
      TO_UPPERCASE_LUT[0xFC] = (byte)0xDC;
      TO_UPPERCASE_LUT[0xFD] = (byte)0xDD;
      TO_UPPERCASE_LUT[0xFE] = (byte)0xDE;
      // 0xFF maps to itself, and no entry in TO_LOWERCASE_LUT produces 0xFF from another byte, so
      // it stays outside any case pair.
      TO_UPPERCASE_LUT[0xFF] = (byte)0xFF;
   }


   /**
    * Produces a one-character String whose char has the same number as the unsigned byte. The &
    * 0xff is needed because casting a negative byte straight to char sign-extends it: byte 0xE9 is
    * -23, and (char)-23 is U+FFE9, whereas masking gives 233, which is U+00E9.
    */
   public String toString()
   {
      final char buf[] = new char[1];
      buf[0] = (char)(m_byteChar & 0xff);
      return String.valueOf(buf);
   }


   /**
    * Stores the byte as given. Every byte value is accepted, negatives included, so there is no
    * range check that could fail.
    */
   public ByteCharacter(final byte byteCharacter)
   {
      m_byteChar = byteCharacter;
   }


   /**
    * Hashes the signed value, so 0xFF gives -1 and 0x41 gives 65. Because equals compares the same
    * field, equal objects always get equal hashes.
    */
   public int hashCode()
   {
      return (int)m_byteChar;
   }


   /**
    * Returns the lowercase form via TO_LOWERCASE_LUT. When the table maps the byte to itself
    * (already lowercase or caseless), it returns this same instance without allocating; otherwise
    * it returns a new object. For example, 'A' (0x41) gives a new ByteCharacter holding 0x61. As a
    * result, == on two results is true only for bytes the table left unchanged.
    */
   public ByteCharacter getLower()
   {
      final byte lowerCase = this.TO_LOWERCASE_LUT[(this.m_byteChar & 0xff)];

      // Compares a signed byte with the signed byte taken from the table, so a negative value such
      // as 0xE9 (-23) is correctly recognized as unchanged.
      if (this.m_byteChar == lowerCase)
      {
         return this;
      }

      return new ByteCharacter(lowerCase);
   }


   /**
    * Keeps only the low 8 bits of the char. Chars 0..255 map one to one, but higher ones wrap; for
    * example, U+0141 becomes 0x41, the same byte as 'A'.
    */
   public static final byte toByteChar(final char character)
   {
      return (byte)(character & 0xff);
   }


   /**
    * Worked case: 0x85 is -123 as a byte, which lies inside -128..-97, so it counts as a control
    * character. 0xA0 is -96, just above the upper bound, so it does not.
    */
   public static final boolean isControlCharacter(final byte byteChar)
   {
      // Bytes are signed: DELETE is 127, the C1 range 0x80..0x9F is negative
      return (byteChar >= CTRL_NULL   && byteChar <= CTRL_UNIT_SEPARATOR)
          || (byteChar == CTRL_DELETE)
          || (byteChar >= CTRL_UNKNOWN1 && byteChar <= CTRL_APPLICATION_PROGRAM_COMMAND);
   }


   /**
    * True for exactly the five bytes listed (space, vertical tab, line feed, carriage return and
    * the no-break space 0xA0); every other byte returns false.
    */
   public static final boolean isWhiteSpace(final byte byteChar)
   {
      return    (byteChar == CHAR_SPACE) || (byteChar == CTRL_VERTICAL_TAB) 
             || (byteChar == CTRL_LINE_FEED) || (byteChar == CTRL_CARRIAGE_RETURN)
             || (byteChar == CHAR_NO_BREAK_SPACE);
   }


   /**
    * Bridges the untyped compareTo to the typed one. A non-ByteCharacter argument throws
    * ClassCastException, and null passes the cast but then throws NullPointerException when the
    * field is read.
    */
   public int compareTo(final Object obj)
   {
      return compareTo((ByteCharacter)obj);
   }


   /**
    * Subtracts the signed bytes, so the result lies in -255..255 and cannot overflow an int.
    * Ordering follows the signed value: comparing 'A' (65) with 0xE9 (-23) gives 65 - (-23) = 88,
    * so every byte from 0x80 upward sorts before 0x00.
    */
   public int compareTo(final ByteCharacter byteChar)
   {
      return (this.m_byteChar - byteChar.m_byteChar);
   }


   /**
    * Static counterpart of getLower for a raw byte: a single table read, with no object created.
    */
   public static final byte toLowerCase(final byte byteChar)
   {
      return TO_LOWERCASE_LUT[byteChar & 0xff];
   }
 

   /**
    * Two objects are equal exactly when they wrap the same byte. null and any non-ByteCharacter
    * fail the instanceof test and give false, while a subclass instance holding the same byte
    * counts as equal.
    */
   public boolean equals(final Object obj)
   {
      if (obj instanceof ByteCharacter)
      {
         if (this.m_byteChar != ((ByteCharacter)obj).m_byteChar)
         {
            return false;
         }

         return true;
      }

      return false;     
   }


   /**
    * Puts the byte into a new one-element array on each call and hands that array to the
    * ByteString constructor.
    */
   public ByteString toByteString()
   {
      final byte[] buf = new byte[1];
      buf[0] = this.m_byteChar;
      return new ByteString(buf);
   }


   /**
    * Uppercase counterpart of getLower, following the same rule: it returns this instance when the
    * table leaves the byte alone, and otherwise a new object; for example, 'z' (0x7A) gives one
    * holding 0x5A.
    */
   public ByteCharacter getUpper()
   {
      final byte uppercase = this.TO_UPPERCASE_LUT[(this.m_byteChar & 0xff)];

      if (this.m_byteChar == uppercase)
      {
         return this;
      }

      return new ByteCharacter(uppercase);
   }

   
   /**
    * Static counterpart of getUpper for a raw byte; for example, 0xE9 (-23) is indexed as 233 and
    * yields 0xC9.
    */
   public static final byte toUpperCase(final byte byteChar)
   {
      return TO_UPPERCASE_LUT[byteChar & 0xff];
   }
 

   /**
    * Inverse of toByteChar for chars 0..255. Masking maps the byte to 0..255 instead of
    * sign-extending it, so byte -1 gives U+00FF rather than U+FFFF.
    */
   public static final char toChar(final byte byteChar)
   {
      return (char)(byteChar & 0xff);
   }


   /**
    * Returns the stored byte unmasked, so bytes from 0x80 upward come back negative; apply & 0xff
    * to get a value in 0..255.
    */
   public byte byteValue()
   {
      return this.m_byteChar;
   }

}
