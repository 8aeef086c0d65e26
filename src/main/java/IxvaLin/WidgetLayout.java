/*
 * Holds named widget layouts parsed from XML and answers size, position, color, count and font
 * queries for them by layout name. The constructor can load every readable .xml file in a
 * resources directory. Each file goes through QDParser into a LayoutContentHandler that fills one
 * Layout, and after trimMemory that Layout is stored under its name attribute. Every Layout keeps
 * five arrays that share slot numbers: slot 0 holds the default entry, slot 1 the main entry, and
 * slot 2 onward the sub entries in file order. The lookup methods shift caller indexes up by one
 * so that slot 0 can serve as the fallback. The most recently constructed instance becomes
 * SHARED_INSTANCE.
 */
package IxvaLin;

import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class WidgetLayout {

    /**
     * Assigned by every constructor call, so the most recently built WidgetLayout replaces any
     * earlier one; it stays null until one is built.
     */
    public static WidgetLayout SHARED_INSTANCE;
    /**
     * Maps each layout's name attribute to its Layout; a later file with the same name replaces
     * the earlier entry.
     */
    protected Hashtable iLayouts = new Hashtable();

    //----------------------------------------------------------
    // LayoutInset
    //
    public class LayoutInset {

        /**
         * Used both as an x/y position in locations and, in sizes, as width (iX) and height (iY).
         */
        public int iX;
        public int iY;

        public LayoutInset(int aX, int aY) {
            iX = aX;
            iY = aY;
        }

        /**
         * Changes the coordinates in place, so every holder of this same instance sees the new
         * values.
         */
        public void set(int aX, int aY) {
            iX = aX;
            iY = aY;
        }

        public String toString() {
            StringBuffer toReturn = new StringBuffer("LayoutInset (");
            toReturn.append(Integer.toString(iX)).append(",").append(Integer.toString(iY)).append(")");
            return toReturn.toString();
        }
    }

    //----------------------------------------------------------
    // Layout
    //
    protected class Layout {

        /**
         * Slot numbers shared by all five arrays: 0 for default, 1 for main, and from 2 onward one
         * slot per sub element in the order it appears.
         */
        public static final int KDefault = 0;
        public static final int KMaster = 1;
        public static final int KFirstSlave = 2;
        public String iName;
        public Color iColors[];
        public LayoutInset iLocations[];
        /**
         * Boxed so that an absent count stays null and can fall back to slot 0.
         */
        public Integer iVisibleItems[];
        public LayoutInset iSizes[];
        /**
         * Stored as names and turned into Font objects only on lookup, through
         * BitmapStore.SHARED_INSTANCE.
         */
        public String iFontNames[];

        public Layout() {
        }

        /**
         * Shrinks each parsed array, which was created with 50 or 60 slots, to its last non-null
         * slot plus one, keeping any null gaps before that slot. For example, colors set at slots
         * 0, 1 and 3 become a length-4 array with slot 2 null. An array with no entries shrinks to
         * length 1, so slot 0 exists in every stored array and getHeight and getWidth can read it
         * without a bounds check.
         */
        public void trimMemory() {
            if (iColors != null) {
                int lastIndex = 0;
                for (int i = 0; i < iColors.length; i++) {
                    if (iColors[i] != null) {
                        lastIndex = i;
                    }
                }
                Color newColors[] = new Color[lastIndex + 1];
                for (int i = 0; i <= lastIndex; i++) {
                    newColors[i] = iColors[i];
                }
                iColors = newColors;
            }
            if (iLocations != null) {
                int lastIndex = 0;
                for (int i = 0; i < iLocations.length; i++) {
                    if (iLocations[i] != null) {
                        lastIndex = i;
                    }
                }
                LayoutInset newdata[] = new LayoutInset[lastIndex + 1];
                for (int i = 0; i <= lastIndex; i++) {
                    newdata[i] = iLocations[i];
                }
                iLocations = newdata;
            }
            if (iVisibleItems != null) {
                int lastIndex = 0;
                for (int i = 0; i < iVisibleItems.length; i++) {
                    if (iVisibleItems[i] != null) {
                        lastIndex = i;
                    }
                }
                Integer newdata[] = new Integer[lastIndex + 1];
                for (int i = 0; i <= lastIndex; i++) {
                    newdata[i] = iVisibleItems[i];
                }
                iVisibleItems = newdata;
            }
            if (iSizes != null) {
                int lastIndex = 0;
                for (int i = 0; i < iSizes.length; i++) {
                    if (iSizes[i] != null) {
                        lastIndex = i;
                    }
                }
                LayoutInset newdata[] = new LayoutInset[lastIndex + 1];
                for (int i = 0; i <= lastIndex; i++) {
                    newdata[i] = iSizes[i];
                }
                iSizes = newdata;
            }
            if (iFontNames != null) {
                int lastIndex = 0;
                for (int i = 0; i < iFontNames.length; i++) {
                    if (iFontNames[i] != null) {
                        lastIndex = i;
                    }
                }
                String newdata[] = new String[lastIndex + 1];
                for (int i = 0; i <= lastIndex; i++) {
                    newdata[i] = iFontNames[i];
                }
                iFontNames = newdata;
            }
        }

        /**
         * Writes the layout name and every non-null slot of each array, with its slot number, to
         * standard output.
         */
        public void print() {
            System.out.println(new StringBuffer("Layout - \"").append(iName).append("\"").toString());
            if (iColors != null) {
                System.out.println(" Colors");
                for (int i = 0; i < iColors.length; i++) {
                    if (iColors[i] != null) {
                        System.out.println(new StringBuffer(String.valueOf(Integer.toString(i))).append(") ").append(iColors[i].toString()).toString());
                    }
                }
            }
            if (iLocations != null) {
                System.out.println(" Locations");
                for (int i = 0; i < iLocations.length; i++) {
                    if (iLocations[i] != null) {
                        System.out.println(new StringBuffer(String.valueOf(Integer.toString(i))).append(") ").append(iLocations[i].toString()).toString());
                    }
                }
            }
            if (iVisibleItems != null) {
                System.out.println(" iVisibleItems");
                for (int i = 0; i < iVisibleItems.length; i++) {
                    if (iVisibleItems[i] != null) {
                        System.out.println(new StringBuffer(String.valueOf(Integer.toString(i))).append(") ").append(iVisibleItems[i].toString()).toString());
                    }
                }
            }
            if (iSizes != null) {
                System.out.println(" iSizes");
                for (int i = 0; i < iSizes.length; i++) {
                    if (iSizes[i] != null) {
                        System.out.println(new StringBuffer(String.valueOf(Integer.toString(i))).append(") ").append(iSizes[i].toString()).toString());
                    }
                }
            }
            if (iFontNames != null) {
                System.out.println(" iFontNames");
                for (int i = 0; i < iFontNames.length; i++) {
                    if (iFontNames[i] != null) {
                        System.out.println(new StringBuffer(String.valueOf(Integer.toString(i))).append(") ").append(iFontNames[i]).toString());
                    }
                }
            }
        }

        /**
         * Index 0 reads the main color at slot 1 and index 1 the first sub color. An empty slot
         * inside the array falls back to slot 0. An index past the trimmed end, or below 0,
         * returns white rather than the default: a layout with only a default color has length 1,
         * so getColor(0) gives white.
         */
        public Color getColor(int index) {
            index++; // use index 0 for a default color

            if (iColors != null && index > 0 && index < iColors.length) {
                if (iColors[index] == null) {
                    return iColors[0];
                }
                return iColors[index];
            }

            return new Color(0xFFFFFF);
        }

        public boolean Position(GFWidget aWidget) {

            if (iLocations != null) {
                // Only the main location at slot 1 is used; a locations array of length 1, holding
                // only a default, places nothing and returns false.
                LayoutInset inset = iLocations.length > 1 ? iLocations[1] : null;
                if (inset != null) {
                    aWidget.setLocation(inset.iX, inset.iY);
                    return true;
                }
            }
            return false;
        }

        /**
         * Height and width both come from the default size in slot 0; the result is 0 when there
         * is no sizes section or no default entry.
         */
        public int getHeight() {
            if (iSizes != null) {
                LayoutInset inset = iSizes[0];
                if (inset != null) {
                    return inset.iY;
                }
            }
            return 0;
        }

        public int getWidth() {
            if (iSizes != null) {
                LayoutInset inset = iSizes[0];
                if (inset != null) {
                    return inset.iX;
                }
            }
            return 0;
        }

        /**
         * Index 0 reads the main size at slot 1, index 1 the first sub, and index -1 the default.
         * An empty slot or an index past the end gives 0, with no fallback to slot 0.
         */
        public int getSubHeight(int index) {
            if (iSizes != null) {
                ++index;
                if ((index < iSizes.length) && (iSizes[index] != null)) {
                    return iSizes[index].iY;
                }
            }
            return 0;
        }

        public int getSubWidth(int index) {
            if (iSizes != null) {
                ++index;
                if ((index < iSizes.length) && (iSizes[index] != null)) {
                    return iSizes[index].iX;
                }
            }
            return 0;
        }

        /**
         * Unlike getColor and getCount, a slot past the end here also falls back to slot 0, whose
         * value may itself be null. The result is null when there is no locations section or the
         * shifted index is not positive.
         */
        public LayoutInset getInset(int index) {
            index++; // use index 0 for a default

            if (iLocations != null && index > 0) {
                if (index >= iLocations.length) {
                    return iLocations[0];
                }
                if (iLocations[index] == null) {
                    return iLocations[0];
                }
                return iLocations[index];
            }
            return null;
        }

        /**
         * Returns the shifted slot's count, or slot 0's count when that slot is empty, or 0 when
         * slot 0 is empty too. Past the end, below 0, or without a counts section, the result is
         * 0. Example: default 5, main unset and first sub 3 give slots [5, null, 3], so
         * getCount(0) reads the empty slot 1 and returns 5.
         */
        public int getCount(int index) {
            index++; // use index 0 for a default

            if (iVisibleItems != null && index > 0) {
                if (index < iVisibleItems.length) {
                    if (iVisibleItems[index] == null) {
                        return iVisibleItems[0] != null ? iVisibleItems[0].intValue() : 0;
                    }
                    return iVisibleItems[index];
                }
            }

            return 0;
        }

        /**
         * Both an empty slot and an index past the end fall back to the default name. The chosen
         * name is fetched from BitmapStore.SHARED_INSTANCE, and the result is null when no name is
         * found.
         */
        public Font getFont(int index) {
            String font = null;

            index++; // use index 0 for a default

            if (iFontNames != null && index > 0) {
                if (index >= iFontNames.length) {
                    font = iFontNames[0];
                } else {
                    font = iFontNames[index];
                    // fall back to the default for empty slots
                    if (font == null) {
                        font = iFontNames[0];
                    }
                }
            }

            if (font != null) {
                return BitmapStore.SHARED_INSTANCE.fetchFont(font);
            }

            return null;
        }
    }

    //----------------------------------------------------------
    // Init Code
    //
    public WidgetLayout(boolean autoLayouts) {

        // Looks for a directory named resources relative to the working directory. With
        // autoLayouts false nothing is loaded, but the instance still becomes SHARED_INSTANCE.
        if (autoLayouts) {
            try {
                File f = new File("resources");
                if (f.isDirectory()) {

                    // Keeps only readable regular files whose name, ignoring surrounding
                    // whitespace, ends in .xml; listFiles returns null if the directory cannot be
                    // listed.
                    File[] fileList = f.listFiles(new FilenameFilter() {

                        public boolean accept(File dir, String name) {
                            if (!name.trim().endsWith(".xml")) {
                                return false;
                            }

                            File f = new File(dir, name);
                            if (f.isFile() == false) {
                                return false;
                            }
                            if (f.canRead() == false) {
                                return false;
                            }

                            return true;
                        }
                    });

                    if (fileList != null) {
                        for (int i = 0; i < fileList.length; i++) {
                            // Each file is parsed and its errors are caught separately, so a bad
                            // file loses only its own layout and the rest still load.
                            addLayoutFromFile(fileList[i]);
                        }
                    } else {
                        System.err.println("NO XML FOUND.");
                    }
                } else {
                    System.err.println("IS NOT A DIR.");
                }
            } catch (Exception e) {
                // Anything thrown by the scan itself, such as a SecurityException, is only logged;
                // layouts added before the failure are kept.
                System.err.println(new StringBuffer("Error Loading WidgetLayout: ").append(e.toString()).toString());
            }
        }
        // register as the shared instance
        SHARED_INSTANCE = this;
    }

    /**
     * Each public lookup finds the Layout by name and returns a neutral value (false, 0, white or
     * null) when no layout has that name.
     */
    public boolean Position(GFWidget aWidget, String aLayoutId) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.Position(aWidget);
        }
        return false;
    }

    /**
     * Index 0 maps to slot 1, so this reads the main element's count.
     */
    public int VisibleItems(String aLayoutId) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getCount(0);
        }
        return 0;
    }

    /**
     * Reads the main color at slot 1.
     */
    public Color BorderColor(String aLayoutId) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getColor(0);
        }
        return new Color(0xFFFFFF);
    }

    public int getHeight(String aLayoutId) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getHeight();
        }

        return 0;
    }

    public int getWidth(String aLayoutId) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getWidth();
        }

        return 0;
    }

    /**
     * Passes the index unshifted, so index 0 here reads the main size and index 1 the first sub
     * size.
     */
    public int getSubHeight(String aLayoutId, int index) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getSubHeight(index);
        }

        return 0;
    }

    public int getSubWidth(String aLayoutId, int index) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getSubWidth(index);
        }

        return 0;
    }

    /**
     * Adds one before getInset adds another, so aIndex 0 reads slot 2, the first sub location. In
     * getSubHeight and getSubWidth, by contrast, 0 means the main entry.
     */
    public LayoutInset SubInset(String aLayoutId, int aIndex) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getInset(aIndex + 1);
        }

        return null;
    }

    /**
     * Reads the main font name at slot 1, falling back to the default name.
     */
    public Font getFont(String aLayoutId) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getFont(0);
        }

        return null;
    }

    /**
     * As in SubInset, aIndex 0 reads slot 2, the first sub font.
     */
    public Font getSubFont(String aLayoutId, int aIndex) {
        Layout layout = (Layout) iLayouts.get(aLayoutId);
        if (layout != null) {
            return layout.getFont(aIndex + 1);
        }

        return null;
    }

    //----------------------------------------------------------
    // DocHandler
    //
    protected class LayoutContentHandler implements DocHandler {

        /**
         * One Layout per handler; a second layout tag in the same document renames this same
         * object rather than starting a new one.
         */
        public Layout iLayout;
        public String iLabel;
        /**
         * Section being filled: -1 before the layout tag, 0 inside it, and 1 to 5 for colors,
         * locations, counts, sizes and fonts, matching the cases in decodeElement.
         */
        int iAtSection;
        /**
         * Counts the sub elements seen in the current section; each section tag resets it to 0 so
         * sub slots restart at 2.
         */
        int iAtSub;

        public LayoutContentHandler() {
            super();
            iLayout = new Layout();
            iAtSection = -1;
            iAtSub = 0;
        }

        public void startElement(String tag, Hashtable h) throws Exception {
            if (tag.equals("layout")) {
                iLabel = (String) h.get("name");
                iLayout.iName = iLabel;
                iAtSection = 0;
            } else if (tag.equals("colors")) {
                iAtSection = 1;
                iAtSub = 0;
            } else if (tag.equals("locations")) {
                iAtSection = 2;
                iAtSub = 0;
            } else if (tag.equals("counts")) {
                iAtSection = 3;
                iAtSub = 0;
            } else if (tag.equals("sizes")) {
                iAtSection = 4;
                iAtSub = 0;
            } else if (tag.equals("fonts")) {
                iAtSection = 5;
                iAtSub = 0;
            } else if (tag.equals("default")) {
                // default and main always write fixed slots 0 and 1 of the current section, so
                // repeating either one overwrites the earlier entry.
                decodeElement(Layout.KDefault, h);
            } else if (tag.equals("main")) {
                decodeElement(Layout.KMaster, h);
            } else if (tag.equals("sub")) {
                // The first sub gets slot 2, the second slot 3, and so on. More subs than the
                // array holds (48 for a 50-slot array, 58 for locations) throw
                // ArrayIndexOutOfBoundsException.
                iAtSub++;
                decodeElement(Layout.KMaster + iAtSub, h);
            }
        }

        /**
         * Stores one entry in the current section's array at the given slot, creating the array on
         * first use; with no section open the element is ignored. A missing or non-numeric
         * attribute makes Integer.parseInt throw NumberFormatException. Color components outside 0
         * to 255 make the Color constructor throw IllegalArgumentException.
         */
        public void decodeElement(int index, Hashtable h) {
            switch (iAtSection) {
                case 1:
                    if (iLayout.iColors == null) {
                        iLayout.iColors = new Color[50];
                    }
                    iLayout.iColors[index] = new Color(
                            Integer.parseInt((String) h.get("red")),
                            Integer.parseInt((String) h.get("green")),
                            Integer.parseInt((String) h.get("blue")));
                    break;
                case 2:
                    if (iLayout.iLocations == null) {
                        iLayout.iLocations = new LayoutInset[60];
                    }
                    iLayout.iLocations[index] = new LayoutInset(
                            Integer.parseInt((String) h.get("x")),
                            Integer.parseInt((String) h.get("y")));
                    break;
                case 3:
                    if (iLayout.iVisibleItems == null) {
                        iLayout.iVisibleItems = new Integer[50];
                    }
                    iLayout.iVisibleItems[index] = new Integer(Integer.parseInt((String) h.get("value")));
                    break;
                case 4:
                    if (iLayout.iSizes == null) {
                        iLayout.iSizes = new LayoutInset[50];
                    }
                    iLayout.iSizes[index] = new LayoutInset(
                            Integer.parseInt((String) h.get("w")),
                            Integer.parseInt((String) h.get("h")));
                    break;
                case 5:
                    if (iLayout.iFontNames == null) {
                        iLayout.iFontNames = new String[50];
                    }
                    // A missing name attribute stores null, which getFont treats as an empty slot
                    // and replaces with the default name.
                    iLayout.iFontNames[index] = (String) h.get("name");
                    break;
                default:
                    break;
            }
        }

        /**
         * Only start tags carry data, so end tags, document bounds and text are ignored; a section
         * stays current until the next section tag.
         */
        public void endElement(String tag) throws Exception {
        }

        public void startDocument() throws Exception {
        }

        public void endDocument() throws Exception {
        }

        public void text(String str) throws Exception {
        }
    }

    //----------------------------------------------------------
    // util addLayoutFromFile
    //
    public void addLayoutFromFile(File f) {
        // Parses one file into a fresh handler, trims the result and registers it under its name.
        // Any failure is logged and the layout dropped. That includes a file with no named layout
        // tag, because Hashtable rejects the null key with NullPointerException.
        LayoutContentHandler xmlDoc = new LayoutContentHandler();
        FileReader reader = null;
        try {
            reader = new FileReader(f);
            QDParser.parse(xmlDoc, reader);
            xmlDoc.iLayout.trimMemory();
            iLayouts.put(xmlDoc.iLabel, xmlDoc.iLayout);

        } catch (Exception e) {
            System.err.println(new StringBuffer("Error parsing xml: ").append(e.toString()).toString());
        } finally {
            // The reader is closed whether or not parsing succeeded, and a failure to close is
            // ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Works like addLayoutFromFile but reads from a caller-supplied stream using the platform
     * default charset. The stream is not closed here, so the caller keeps ownership of it.
     */
    public void addLayoutFromStream(InputStream in) {
        LayoutContentHandler xmlDoc = new LayoutContentHandler();
        try {
            QDParser.parse(xmlDoc, new InputStreamReader(in));
            xmlDoc.iLayout.trimMemory();
            iLayouts.put(xmlDoc.iLabel, xmlDoc.iLayout);

        } catch (Exception e) {
            System.err.println(new StringBuffer("Error parsing xml: ").append(e.toString()).toString());
        }
    }
}
