/*
 * Parses a small layout XML for the layout layoutTest, with one colour, three locations, two sizes
 * and a font name. It then checks that WidgetLayout's position, inset, size, colour and font
 * lookups return the values the XML gives.
 */
package IxvaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import gameframe.graphics.Font;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** Layout XML read through QDParser gives the positions, sizes, fonts and colours it names. */
class WidgetLayoutTest {
    @Test
    void layoutGivesWhatItNames() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n<!-- a test layout -->\n<layout name='layoutTest'>\n"
            + " <colors><main red=\"10\" green=\"20\" blue=\"30\"/></colors>\n"
            + " <locations><default x=\"1\" y=\"2\"/><main x=\"100\" y=\"50\" /><sub x=\"5\" y=\"6\"/></locations>\n"
            + " <sizes><default w=\"300\" h=\"200\"/><main w=\"40\" h=\"12\"/></sizes>\n"
            + " <fonts><main name=\"smallFont\"/></fonts>\n</layout>\n";
        // A BitmapStore is built before SHARED_INSTANCE is used. The font name smallFont in the
        // XML is registered in its font table.
        new BitmapStore(null);
        // Any Font object will do, since getFont is checked with assertSame. The proxy answers
        // every call with null.
        Font font = (Font) Proxy.newProxyInstance(Font.class.getClassLoader(), new Class[] { Font.class }, (p, m, a) -> null);
        BitmapStore.SHARED_INSTANCE.iFonts.put("smallFont", font);
        WidgetLayout layout = new WidgetLayout(false);
        layout.addLayoutFromStream(new ByteArrayInputStream(xml.getBytes()));

        GFNullWidget widget = new GFNullWidget();
        layout.Position(widget, "layoutTest");
        assertEquals(100, widget.getX());
        assertEquals(50, widget.getY());
        // These expectations give sub's x of 5 for index 0 and default's y of 2 for index 1.
        assertEquals(5, layout.SubInset("layoutTest", 0).iX);
        assertEquals(2, layout.SubInset("layoutTest", 1).iY);
        // Width and height are expected from the default size entry, 300 by 200. The sub width for
        // index 0 is expected from main's w of 40.
        assertEquals(300, layout.getWidth("layoutTest"));
        assertEquals(200, layout.getHeight("layoutTest"));
        assertEquals(40, layout.getSubWidth("layoutTest", 0));
        assertEquals(new Color(10, 20, 30), layout.BorderColor("layoutTest"));
        assertSame(font, layout.getFont("layoutTest"));
    }
}
