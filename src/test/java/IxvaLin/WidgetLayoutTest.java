package IxvaLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import gameframe.graphics.Font;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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
        new BitmapStore(null);
        Font font = (Font) Proxy.newProxyInstance(Font.class.getClassLoader(), new Class[] { Font.class }, (p, m, a) -> null);
        BitmapStore.SHARED_INSTANCE.iFonts.put("smallFont", font);
        WidgetLayout layout = new WidgetLayout(false);
        layout.addLayoutFromStream(new ByteArrayInputStream(xml.getBytes()));

        GFNullWidget widget = new GFNullWidget();
        layout.Position(widget, "layoutTest");
        assertEquals(100, widget.getX());
        assertEquals(50, widget.getY());
        assertEquals(5, layout.SubInset("layoutTest", 0).iX);
        assertEquals(2, layout.SubInset("layoutTest", 1).iY);
        assertEquals(300, layout.getWidth("layoutTest"));
        assertEquals(200, layout.getHeight("layoutTest"));
        assertEquals(40, layout.getSubWidth("layoutTest", 0));
        assertEquals(new Color(10, 20, 30), layout.BorderColor("layoutTest"));
        assertSame(font, layout.getFont("layoutTest"));
    }

    /** Self-closing tags give start then end, in document order, with the escaped entities decoded. */
    @Test
    void parserReportsTagsInOrder() throws Exception {
        List<String> events = new ArrayList<>();
        QDParser.parse(new DocHandler() {
            public void startElement(String tag, Hashtable h) { events.add("<" + tag + (h.isEmpty() ? "" : h.get("name"))); }
            public void endElement(String tag) { events.add("/" + tag); }
            public void startDocument() { events.add("begin"); }
            public void endDocument() { events.add("end"); }
            public void text(String str) { }
        }, new StringReader("<gameend><player name=\"a &amp; &lt;b&gt; &quot;c&quot;\" alive='true' /><x/></gameend>"));
        assertEquals(List.of("begin", "<gameend", "<playera & <b> \"c\"", "/player", "<x", "/x", "/gameend", "end"), events);
    }
}
