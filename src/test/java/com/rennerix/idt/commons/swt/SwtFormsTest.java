/*
 * Checks SWT layouts and builders. It covers SWTBuilder filling a two-column form grid, images
 * disposed along with their owners, AlignmentLayout docking children to the edges, SWTStack
 * showing only its top child, and an SWTTab initialized on its first paint. dock and bounds
 * support the alignment test by building five docked children and printing their bounds. The shell
 * is replaced during alignmentLayout, so the @After disposal closes whichever shell is current.
 */
package com.rennerix.idt.commons.swt;

import static com.rennerix.idt.commons.swt.SwtTestSupport.*;
import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class SwtFormsTest {

    Shell shell = new Shell(display);

    @After
    public void dispose() {
        shell.dispose();
    }

    @Test
    public void gridForm() {
        SWTBuilder builder = new SWTBuilder(shell);
        shell.setLayout(builder.createFormGridLayout(2));
        SWTText name = builder.addText("Naam", 100, 1);
        SWTCombo country = builder.addCombo("Land", 80, 1);
        SWTSelect choice = builder.addSelect("Keuze", 80, 1);
        SWTCheckbox agree = builder.addCheckBox("Akkoord");
        builder.addFiller();
        SWTRadioComposite kind = builder.addRadioComposite("Soort", new String[] { "Een", "Twee" }, new String[] { "a", "b" });
        builder.addFillers(2);
        builder.alignTop(name);
        // The text, combo, select and radio group each add a label and a control, eight in all.
        // The checkbox adds one and the three fillers add three, making twelve.
        assertEquals(12, shell.getChildren().length);
        assertEquals("Naam", ((Label) shell.getChildren()[0]).getText());
        assertEquals("Naam", name.getTitle());
        GridData data = (GridData) name.getLayoutData();
        assertEquals(100, data.widthHint);
        assertTrue(data.grabExcessHorizontalSpace);
        // The combo is expected to be editable, so READ_ONLY must be clear.
        assertEquals(0, country.getStyle() & SWT.READ_ONLY);
        country.setText("Nederland");
        assertEquals("Nederland", country.getText());
        assertEquals(80, ((GridData) choice.getLayoutData()).widthHint);
        assertEquals("Akkoord", agree.getText());
        assertNull(kind.getSelectionValue());
        kind.select("b");
        assertEquals("b", kind.getSelectionValue());
        kind.select(0);
        assertEquals("a", kind.getSelectionValue());
        kind.setEditable(false);
        // setEditable(false) is expected to disable the radio buttons themselves, such as the
        // second one.
        assertFalse(kind.getChildren()[1].getEnabled());
        try {
            // A composite with no GridLayout cannot take grid fields, so this must throw.
            new SWTBuilder(builder.addComposite()).addText(10);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Need GridLayout for this", e.getMessage());
        }
    }

    @Test
    public void imagesGoWithTheirControls() {
        // Images the builder or window creates are expected to be disposed with their label or
        // shell.
        SWTLabel label = new SWTBuilder(shell).addImage("dot.gif", true);
        Image image = label.getImage();
        label.dispose();
        assertTrue(image.isDisposed());
        SwtWindowsTest.Window window = new SwtWindowsTest.Window();
        window.setImage("dot.gif");
        image = window.shell.getImage();
        window.shell.dispose();
        assertTrue(image.isDisposed());
    }

    /**
     * Docks five empty composites: top at height 20, bottom at height 0, left at width 100, right
     * at width 30, and the first one fills what is left. The composites have zero preferred size,
     * so only the given sizes and the gaps count.
     */
    Control[] dock(AlignmentLayout layout) {
        shell.setLayout(layout);
        SWTBuilder builder = new SWTBuilder(shell);
        Control[] children = new Control[5];
        for (int i = 0; i < children.length; i++) {
            children[i] = new SWTComposite(shell, new AlignmentLayout(0, 0));
        }
        builder.alignTop(children[4], 20);
        builder.alignBottom(children[3]);
        builder.alignLeft(children[2], 100);
        builder.alignRight(children[1], 30);
        builder.alignFill(children[0]);
        return children;
    }

    static String bounds(Control[] children) {
        StringBuilder result = new StringBuilder();
        for (Control control : children) {
            Rectangle r = control.getBounds();
            result.append(r.x).append(',').append(r.y).append(',').append(r.width).append(',').append(r.height).append(' ');
        }
        return result.toString();
    }

    @Test
    public void alignmentLayout() {
        AlignmentLayout layout = new AlignmentLayout();
        Control[] children = dock(layout);
        // Margins and gaps are 5, so the width is 5+100+5+0+5+30+5 = 150 and the height is
        // 5+20+5+0+5+0+5 = 40.
        assertEquals(new Point(150, 40), layout.computeSize(shell, SWT.DEFAULT, SWT.DEFAULT, true));
        assertEquals(new Point(300, 40), layout.computeSize(shell, 300, SWT.DEFAULT, false));
        assertEquals(new Point(300, 50), layout.computeSize(shell, 300, 50, false));
        layout.layout(shell, true, 0, 0, 400, 300, false);
        // At 400x300, the top child spans x 5 to 395 at height 20. The side band runs from y 30 to
        // 290, above the bottom child at 295. Left covers 5 to 105, right 365 to 395, and the fill
        // 110 to 360.
        String expected = "110,30,250,260 365,30,30,260 5,30,100,260 5,295,390,0 5,5,390,20 ";
        assertEquals(expected, bounds(children));
        try {
            // Placing controls needs a real width, so SWT.DEFAULT must be refused.
            layout.layout(shell, true, 0, 0, SWT.DEFAULT, 300, false);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Can't use default width or height while moving controls", e.getMessage());
        }
        shell.dispose();

        shell = new Shell(display);
        // LoggingAlignmentLayout is expected to place the children exactly as the plain layout
        // does.
        children = dock(new LoggingAlignmentLayout());
        ((AlignmentLayout) shell.getLayout()).layout(shell, true, 0, 0, 400, 300, false);
        assertEquals(expected, bounds(children));
    }

    @Test
    public void stackAndTabs() {
        SWTStack stack = new SWTStack(shell);
        Control first = new SWTComposite(stack);
        Control second = new SWTComposite(stack);
        // Only the top control of the stack is expected to be visible.
        stack.setTopControl(second);
        assertTrue(second.getVisible());
        assertFalse(first.getVisible());

        SWTTabFolder folder = new SWTBuilder(shell).addTabFolder();
        final int[] inits = new int[1];
        SWTTab tab = new SWTTab(folder, "Tab") {
            public Composite createContents(SWTTabFolder tabFolder) {
                return new SWTPanel(tabFolder, new AlignmentLayout());
            }

            protected void initialize() {
                inits[0]++;
            }
        };
        assertEquals(0, inits[0]);
        // Two paints give one initialize, so the tab initializes on its first paint and only once.
        SwtTestSupport.notify(tab.getControl(), SWT.Paint);
        SwtTestSupport.notify(tab.getControl(), SWT.Paint);
        assertEquals(1, inits[0]);
    }
}
