/*
 * Exercises the custom SWT controls. It covers SWTText masking, upper-casing, changed events and
 * auto-tab, SWTMulti tab traversal, SWTSelect keyed items, and SWTTable sorting with its selection
 * callbacks. Some tests call methods directly, while typedText and clickedTable post real keyboard
 * and mouse events to the shared display. Those events need the shell open, active and focused,
 * and time for dispatch to run.
 */
package com.rennerix.idt.commons.swt;

import static com.rennerix.idt.commons.swt.SwtTestSupport.*;
import static org.junit.Assert.*;

import com.rennerix.idt.commons.NotImplementedException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Test;

public class SwtControlsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own shell, which dispose
     * closes afterwards.
     */
    Shell shell = new Shell(display);

    @After
    public void dispose() {
        shell.dispose();
    }

    @Test
    public void text() {
        shell.setLayout(new FillLayout());
        final SWTText text = new SWTText(shell, SWT.NONE);
        SWTText other = new SWTText(shell, SWT.NONE);
        // A new SWTText is expected to report null, not an empty string.
        assertNull(text.getText());
        text.setMask("[0-9]{0,4}");
        text.setText("12");
        // The mask allows at most four digits, so "12a" is refused and "12" stays.
        text.setText("12a");
        assertEquals("12", text.getText());
        // setTextForce skips the mask check.
        text.setTextForce("abcdef");
        assertEquals("abcdef", text.getText());
        other.setUpperCase(true);
        other.setText("abc");
        assertEquals("ABC", other.getText());

        // A one-element array lets the anonymous listener hand the last event back to the test.
        final ChangedEvent[] changed = new ChangedEvent[1];
        text.addChangedListener(new ChangedListener() {
            public void changed(ChangedEvent event) {
                changed[0] = event;
                // Vetoing the value "99" is expected to restore the previous value "3".
                event.doit = !"99".equals(text.getText());
            }
        });
        shell.setSize(300, 100);
        shell.open();
        text.setText("42");
        Event move = new Event();
        move.type = SWT.MouseMove;
        move.x = shell.getBounds().x + 20;
        move.y = shell.getBounds().y + 20;
        display.post(move);
        shell.forceActive();
        dispatch(300);
        text.forceFocus();
        waitFor(new Condition() {
            public boolean holds() {
                return text.isFocusControl();
            }
        }, 5000);
        // The changed event is expected only when focus leaves the field, so focus moves to the
        // other field and the test waits for the event.
        text.insert("3");
        other.forceFocus();
        waitFor(new Condition() {
            public boolean holds() {
                return changed[0] != null;
            }
        }, 5000);
        assertEquals("3", text.getText());
        changed[0] = null;
        text.forceFocus();
        dispatch(100);
        text.selectAll();
        // "99" fits the mask, but the listener vetoes it. The event still fires and the text stays
        // "3".
        text.insert("99");
        other.forceFocus();
        dispatch(100);
        assertNotNull(changed[0]);
        assertEquals("3", text.getText());

        SWTMulti multi = new SWTMulti(shell, SWT.NONE, false);
        Event tab = new Event();
        tab.detail = SWT.TRAVERSE_TAB_NEXT;
        tab.doit = true;
        tab.stateMask = SWT.CTRL;
        // Ctrl+Tab is expected to cancel traversal. The same event is reused, so plain Tab must
        // set doit back to true, not just leave it as it was.
        multi.notifyListeners(SWT.Traverse, tab);
        assertFalse(tab.doit);
        tab.stateMask = 0;
        multi.notifyListeners(SWT.Traverse, tab);
        assertTrue(tab.doit);
    }

    /** Posts a key press as the keyboard makes it: a key code (such as SWT.CTRL) or a character. */
    static void key(int type, int keyCode, char character) {
        Event key = new Event();
        key.type = type;
        key.keyCode = keyCode;
        key.character = character;
        display.post(key);
    }

    /**
     * Posts a key down and a key up for each character with a short pause, so each one is handled
     * before the next. A longer pause at the end lets the last one settle.
     */
    static void type(String characters) {
        for (char character : characters.toCharArray()) {
            key(SWT.KeyDown, 0, character);
            key(SWT.KeyUp, 0, character);
            dispatch(30);
        }
        dispatch(200);
    }

    /** Posts a left click at x, y in the control, as the mouse makes it. */
    static void click(Control control, int x, int y) {
        // Posted mouse events use display coordinates, so the point is converted from the
        // control's own coordinates.
        Point point = control.toDisplay(x, y);
        Event mouse = new Event();
        mouse.type = SWT.MouseMove;
        mouse.x = point.x;
        mouse.y = point.y;
        display.post(mouse);
        for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
            mouse = new Event();
            mouse.type = type;
            mouse.button = 1;
            display.post(mouse);
        }
        dispatch(300);
    }

    @Test
    public void typedText() {
        shell.setLayout(new FillLayout());
        final SWTText postcode = new SWTText(shell, SWT.NONE);
        // Allows up to four digits followed by up to two capitals. Upper-casing is expected to let
        // the typed lowercase "ab" through as "AB".
        postcode.setMask("[0-9]{0,4}[A-Z]{0,2}");
        postcode.setUpperCase(true);
        postcode.setTextLimit(6);
        // Once the limit of six is reached, auto-tab moves focus to the code field, which fires
        // the changed event.
        postcode.setAutoTab(true);
        final SWTText code = new SWTText(shell, SWT.NONE);
        code.setMask("[A-Z]*");
        code.setUpperCase(true);
        code.setTextLimit(4);
        final String[] changed = new String[1];
        postcode.addChangedListener(new ChangedListener() {
            public void changed(ChangedEvent event) {
                changed[0] = postcode.getText();
                // The listener accepts only a complete six-character value.
                event.doit = changed[0].length() == 6;
            }
        });
        shell.setSize(300, 100);
        shell.open();
        shell.forceActive();
        click(postcode, 5, 5);
        type("1234ab");
        assertEquals("1234AB", changed[0]);
        assertEquals("1234AB", postcode.getText());
        assertTrue(code.isFocusControl());

        Clipboard clipboard = new Clipboard(display);
        clipboard.setContents(new Object[] { "abcdefg" }, new Transfer[] { TextTransfer.getInstance() });
        // Holding Ctrl while typing v pastes. The limit of four and upper-casing are expected to
        // cut "abcdefg" to "ABCD".
        key(SWT.KeyDown, SWT.CTRL, '\0');
        type("v");
        key(SWT.KeyUp, SWT.CTRL, '\0');
        dispatch(200);
        clipboard.dispose();
        assertEquals("ABCD", code.getText());
    }

    @Test
    public void select() {
        SWTSelect select = new SWTSelect(shell, SWT.NONE);
        select.add("b");
        select.add("a", 0);
        // add uses the string as both key and label, while addItem pairs a key such as 1 with the
        // label "one".
        select.addItem(Integer.valueOf(1), "one");
        Map<Object, String> items = new LinkedHashMap<Object, String>();
        items.put(Integer.valueOf(2), "two");
        select.addItems(items);
        select.addItems(Arrays.asList("c"));
        assertEquals("[a, b, one, two, c]", Arrays.toString(select.getItems()));
        assertNull(select.getSelectionKey());
        select.select(Integer.valueOf(2));
        assertEquals(Integer.valueOf(2), select.getSelectionKey());
        assertEquals("two", select.getSelectionValue());
        // Removing index 0 ("a") shifts the rest up, so key 1 ("one") now sits at index 1.
        select.remove(0);
        select.select("b");
        assertEquals("b", select.getSelectionKey());
        assertEquals(Integer.valueOf(1), select.getItemKey(1));
        // setItems replaces every item with the map's entries.
        select.setItems(items);
        assertEquals(Integer.valueOf(2), select.getItemKey(0));
        select.setItems(Arrays.asList("x", "y"));
        assertEquals("y", select.getItemKey(1));
        select.removeAll();
        assertEquals(0, select.getItemCount());
        // Removing by key is expected to throw NotImplementedException, and setItems with a String
        // array UnsupportedOperationException.
        try {
            select.remove("x");
            fail();
        } catch (NotImplementedException e) {
        }
        try {
            select.setItems(new String[] { "x" });
            fail();
        } catch (UnsupportedOperationException e) {
        }
    }

    @Test
    public void table() {
        final StringBuilder events = new StringBuilder();
        // The overrides record each selection callback in order for the final check.
        SWTTable table = new SWTTable(shell) {
            protected void itemSelected(TableItem item) {
                events.append("selected ").append(item == null ? null : item.getText(0)).append(';');
            }

            protected void itemDeselected() {
                events.append("deselected;");
            }
        };
        TableColumn name = table.addColumn("Naam", 100);
        // Compares numerically, so sorting gives 9, 10, 100 instead of the text order 10, 100, 9.
        TableColumn number = table.addColumn("Nummer", 100, new TableItemComparator() {
            public int compare(TableItem item1, TableItem item2) {
                return Integer.parseInt(item1.getText(1)) - Integer.parseInt(item2.getText(1));
            }
        });
        table.addItem(new String[] { "b", "10" }).setData("B");
        table.addItem(new String[] { "c", "9" });
        table.addItem(new String[] { "a", "100" });
        table.select(1);
        assertEquals("c", table.getSelectedItem().getText(0));
        // The first click on the Naam header sorts ascending and clears the selection, and the
        // data "B" moves along with its row.
        SwtTestSupport.notify(name, SWT.Selection);
        assertEquals("a b c", column(table, 0));
        assertEquals("B", table.getItem(1).getData());
        assertNull(table.getSelectedItem());
        // A second click on the same header reverses the order, giving descending.
        SwtTestSupport.notify(name, SWT.Selection);
        assertEquals("c b a", column(table, 0));
        assertEquals(SWT.DOWN, table.getSortDirection());
        SwtTestSupport.notify(number, SWT.Selection);
        assertEquals("9 10 100", column(table, 1));
        SwtTestSupport.notify(number, SWT.Selection);
        assertEquals("100 10 9", column(table, 1));
        // A Selection event with no item is expected to call itemSelected with null.
        SwtTestSupport.notify(table, SWT.Selection);
        // With a count of 2, both columns and the data of row 1 ("b 10", "B") are expected to be
        // copied onto row 0.
        table.copyItem(table.getItem(1), table.getItem(0), 2);
        assertEquals("b 10", table.getItem(0).getText(0) + " " + table.getItem(0).getText(1));
        assertEquals("B", table.getItem(0).getData());
        // select(1) gives "selected c" and the first sort gives "deselected". Later sorts add
        // nothing because nothing is selected by then, and the bare event gives "selected null".
        assertEquals("selected c;deselected;selected null;", events.toString());
    }

    @Test
    public void clickedTable() {
        final StringBuilder events = new StringBuilder();
        shell.setLayout(new FillLayout());
        SWTTable table = new SWTTable(shell) {
            protected void itemSelected(TableItem item) {
                events.append("selected ").append(item == null ? null : item.getText(0)).append(';');
            }

            protected void itemDeselected() {
                events.append("deselected;");
            }
        };
        table.addColumn("Product", 100);
        for (String product : new String[] { "Peer", "banaan", "appel", "kers" }) {
            table.addItem(new String[] { product });
        }
        shell.setSize(300, 200);
        shell.open();
        shell.forceActive();
        dispatch(200);
        Rectangle banaan = table.getItem(1).getBounds(0);
        // Clicks in the middle of the second row's first cell.
        click(table, banaan.x + 10, banaan.y + banaan.height / 2);
        assertEquals("banaan", table.getSelectedItem().getText(0));
        events.setLength(0);
        // A negative y lands on the header above the rows. The sort puts capital "Peer" before
        // "appel", which is case-sensitive string order.
        click(table, 10, -table.getHeaderHeight() / 2);
        assertEquals("Peer appel banaan kers", column(table, 0));
        assertEquals("deselected;", events.toString());
        assertNull(table.getSelectedItem());
    }

    static String column(SWTTable table, int index) {
        // Joins the given column's text from all rows with single spaces, for example "a b c".
        StringBuilder result = new StringBuilder();
        for (TableItem item : table.getItems()) {
            result.append(result.length() > 0 ? " " : "").append(item.getText(index));
        }
        return result.toString();
    }
}
