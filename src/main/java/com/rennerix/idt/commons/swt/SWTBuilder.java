/*
 * Creates child widgets of one composite and attaches layout data for either a GridLayout or an
 * AlignmentLayout. The add methods build project widget wrappers on the stored composite. The
 * variants that take labels first add one or two labels, so in a grid the captions fill the cells
 * before the field. The align methods ignore the stored composite and inspect the layout of the
 * control's own parent. For an AlignmentLayout they take the next value of that layout's
 * orderCache counter, so call order decides each control's order number.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.util.Assert;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Helper for building composites: adds controls to a parent composite
 * and aligns them in a GridLayout or an AlignmentLayout.
 */

public class SWTBuilder {

	protected Composite composite;

	public SWTBuilder(Composite composite) {
		this.composite = composite;
	}

	protected void assertGridLayout() {
		Assert.isTrue(composite.getLayout() instanceof GridLayout,
				"Need GridLayout for this");
	}

	/**
	 * Requires a GridLayout parent. With SWT.DEFAULT hints the composite keeps its preferred size
	 * and spans span columns.
	 */
	public SWTComposite addComposite(Layout layout, int span) {
		Layout parentLayout = composite.getLayout();
		Assert.isTrue(parentLayout instanceof GridLayout);
		SWTComposite result = new SWTComposite(composite, layout);
		GridData data = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		data.horizontalSpan = span;
		result.setLayoutData(data);
		return result;
	}

	public SWTComposite addComposite(Layout layout) {
		// Sets no layout data and checks no layout, so the caller aligns the result.
		return new SWTComposite(composite, layout);
	}

	public SWTComposite addComposite() {
		return addComposite(new AlignmentLayout());
	}

	public SWTButton addButton(final String text, int width, final ButtonTarget target) {
		// The width becomes the GridData width hint; the height keeps the button's preferred size.
		assertGridLayout();
		final SWTButton button = new SWTButton(composite, text, target);
		final GridData data = new GridData(width, SWT.DEFAULT);
		button.setLayoutData(data);
		return button;
	}

	public SWTButton addButton(final String text, final ButtonTarget target) {
		// No layout data and no layout check, unlike the overload that takes a width.
		return new SWTButton(composite, text, target);
	}

	public SWTButton addButton(final String text, int width) {
		// A null target makes the button ignore clicks in SWTButton.widgetSelected.
		return addButton(text, width, null);
	}

	public SWTButton addButton(final String text) {
		return addButton(text, null);
	}

	public SWTLabel addLabel(String text) {
		return new SWTLabel(composite, text, SWT.NONE);
	}

	public void addLabels(String text, String text2) {
		addLabel(text);
		addLabel(text2);
	}

	/**
	 * In a grid each non-null label takes one cell before the field, so with both labels set the
	 * field lands two cells further on. The field spans span columns, with width as its width
	 * hint, and is created without a border, unlike addText(int).
	 */
	public SWTText addText(String label, String label2, int width, int span) {
		assertGridLayout();
		if (label != null) {
			addLabel(label);
		}
		if (label2 != null) {
			addLabel(label2);
		}
		SWTText text = new SWTText(composite, SWT.NONE);
		// Stores the first label as the field's title; it is null when no label was given.
		text.title = label;
		GridData data = new GridData(width, SWT.DEFAULT);
		data.horizontalSpan = span;
		text.setLayoutData(data);
		return text;
	}

	public SWTText addText(String label, int width, int span) {
		return addText(label, null, width, span);
	}

	public SWTText addText(String label, int width, boolean editable) {
		SWTText text = addText(label, null, width, 1);
		// Editability is applied to the field returned by the four-argument form, after its layout
		// data is set.
		text.setEditable(editable);
		return text;
	}

	public SWTText addText(String label, String label2, int width, boolean editable) {
		SWTText text = addText(label, label2, width, 1);
		text.setEditable(editable);
		return text;
	}

	public SWTText addText(String label, int width) {
		return addText(label, null, width, 1);
	}

	public SWTText addText(String label, String label2, int width) {
		return addText(label, label2, width, 1);
	}

	public SWTText addText(int width, boolean editable) {
		// Resolves to the four-argument form with no labels and a span of one.
		return addText(null, width, editable);
	}

	public SWTText addText(int width) {
		assertGridLayout();
		// Bordered and without a caption, unlike the overloads that take labels, which create the
		// field with no style.
		SWTText result = new SWTText(composite, SWT.BORDER);
		result.setLayoutData(new GridData(width, SWT.DEFAULT));
		return result;
	}

	public void addFillers(int count) {
		for (int i = 0; i < count; i++) {
			addFiller();
		}
	}

	public void addFiller() {
		// A label with null text stays empty and only occupies one grid cell.
		new SWTLabel(composite, null, SWT.NONE);
	}

	public SWTTabFolder addTabFolder() {
		return new SWTTabFolder(composite);
	}

	public SWTPanel addPanel(Layout layout) {
		return new SWTPanel(composite, layout);
	}

	public SWTCombo addCombo(String label, int width, int span) {
		return addCombo(label, null, width, span);
	}

	public SWTCombo addCombo(String label, String label2, int width) {
		return addCombo(label, label2, width, 1);
	}

	public SWTCombo addCombo(String label, String label2, int width, int span) {
		if (label != null) {
			addLabel(label);
		}
		if (label2 != null) {
			addLabel(label2);
		}
		SWTCombo result = new SWTCombo(composite, SWT.BORDER);
		Assert.isTrue(composite.getLayout() instanceof GridLayout);
		GridData data = new GridData();
		// Only the width hint and span are set; alignment and grab flags keep the GridData
		// defaults.
		data.widthHint = width;
		data.horizontalSpan = span;
		result.setLayoutData(data);
		return result;
	}

	public SWTCombo addCombo(int width, int span) {
		return addCombo(null, width, span);
	}

	public SWTCombo addCombo(int width) {
		return addCombo(null, width, 1);
	}

	public SWTSelect addSelect(String label, int width, int span) {
		return addSelect(label, null, width, span);
	}

	public SWTSelect addSelect(String label, String label2, int width) {
		return addSelect(label, label2, width, 1);
	}

	public SWTSelect addSelect(String label, String label2, int width, int span) {
		if (label != null) {
			addLabel(label);
		}
		if (label2 != null) {
			addLabel(label2);
		}
		SWTSelect result = new SWTSelect(composite, SWT.BORDER);
		Assert.isTrue(composite.getLayout() instanceof GridLayout);
		GridData data = new GridData();
		data.widthHint = width;
		data.horizontalSpan = span;
		result.setLayoutData(data);
		return result;
	}

	public SWTSelect addSelect(int width, int span) {
		return addSelect(null, width, span);
	}

	public SWTSelect addSelect(int width) {
		return addSelect(null, width, 1);
	}

	public SWTGroup addGroup(String text, Layout layout) {
		return new SWTGroup(composite, text, layout);
	}

	public SWTGroup addGroup(String text) {
		return addGroup(text, new AlignmentLayout());
	}

	public SWTMulti addMulti(boolean readOnly) {
		return new SWTMulti(composite, SWT.NONE, readOnly);
	}
	public SWTMulti addMulti() {
		return addMulti(false);
	};

	public SWTLabel addSystemImage(final int index) {
		// System images belong to the display, so no dispose listener is added, unlike in
		// addImage.
		final Image image = composite.getDisplay().getSystemImage(index);
		SWTLabel label = new SWTLabel(composite, null, 5);
		label.setImage(image);
		return label;
	}

	public SWTLabel addImage(String imageFileName, boolean border) {
		final SWTLabel label = new SWTLabel(composite, null, 5 | (border?SWT.BORDER:SWT.NONE));
		// Class.getResourceAsStream resolves a name relative to SWTBuilder's package unless it
		// starts with a slash. The stream is closed on leaving the block, after the image has been
		// read.
		try (InputStream stream = SWTBuilder.class.getResourceAsStream(imageFileName)) {
			Assert.notNull(stream, "Resource [" + imageFileName + "] not found");
			final Image image = new Image(composite.getDisplay(), stream);
			label.setImage(image);
			// The image lives as long as the label.
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		} catch (IOException e) {
			// An IOException, including one thrown while closing the stream, is wrapped in
			// SystemException.
			throw new SystemException(e);
		}
		return label;
	}

	public SWTCheckbox addCheckBox(String text) {
		return new SWTCheckbox(composite, text);
	}

	public SWTRadioComposite addRadioComposite(String label,
			String[] choices, String[] values) {
		return addRadioComposite(label, null, choices, values);
	}

	public SWTRadioComposite addRadioComposite(String label, String label2,
			String[] choices, String[] values) {
		// The first label is always added; a null one yields an empty label cell because SWTLabel
		// skips setText for null.
		addLabel(label);
		if (label2 != null) {
			addLabel(label2);
		}
		// Choices are placed in a two-column grid with no margins and 10 pixels between columns.
		return new SWTRadioComposite(composite, createMarginlessGridLayout(2),
				choices, values);
	}

	public SWTStack addStack() {
		return new SWTStack(composite);
	}

	public void alignLeft(Control control, int minSize) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		// The cast is unchecked, so a parent with any other layout throws ClassCastException. The
		// post-increment hands out 0, 1, 2 and so on for each layout instance.
		int order = ((AlignmentLayout) layout).orderCache++;
		control.setLayoutData(new AlignmentData(SWT.LEFT, order, minSize));
	}

	public void alignLeft(Control control) {
		// The one-argument align methods pass a minSize of -1, except alignFill, which passes 0.
		alignLeft(control, -1);
	}

	public void alignTop(Control control, int minSize) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		int order = ((AlignmentLayout) layout).orderCache++;
		control.setLayoutData(new AlignmentData(SWT.TOP, order, minSize));
	}

	public void alignTop(Control control) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		// In a grid, existing GridData is reused so its hints and span survive. Only the alignment
		// and grab flags change, stretching the control across the width but not the height. The
		// cast assumes the layout data is a GridData.
		if (layout instanceof GridLayout) {
			GridData data = (GridData) control.getLayoutData();
			if (data != null) {
				data.horizontalAlignment = GridData.FILL;
				data.verticalAlignment = SWT.DEFAULT;
				data.grabExcessHorizontalSpace = true;
				data.grabExcessVerticalSpace = false;
			}
			else {
				data = new GridData(GridData.FILL, SWT.DEFAULT, true, false);
			}
			control.setLayoutData(data);
		}
		else {
			int order = ((AlignmentLayout) layout).orderCache++;
			control.setLayoutData(new AlignmentData(SWT.TOP, order, -1));
		}
	}

	public void alignRight(Control control, int minSize) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		int order = ((AlignmentLayout) layout).orderCache++;
		control.setLayoutData(new AlignmentData(SWT.RIGHT, order, minSize));
	}

	public void alignRight(Control control) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		int order = ((AlignmentLayout) layout).orderCache++;
		control.setLayoutData(new AlignmentData(SWT.RIGHT, order, -1));
	}

	public void alignBottom(Control control) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		if (layout instanceof GridLayout) {
			// Always replaces any existing layout data, dropping hints and span, unlike alignTop
			// and alignFill.
			control.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));
		}
		else {
			int order = ((AlignmentLayout) layout).orderCache++;
			control.setLayoutData(new AlignmentData(SWT.BOTTOM, order, -1));
		}
	}

	public void alignFill(Control control) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		// Reuses GridData the same way as alignTop, but fills and grabs in both directions.
		if (layout instanceof GridLayout) {
			GridData data = (GridData) control.getLayoutData();
			if (data != null) {
				data.horizontalAlignment = GridData.FILL;
				data.verticalAlignment = GridData.FILL;
				data.grabExcessHorizontalSpace = true;
				data.grabExcessVerticalSpace = true;
			}
			else {
				data = new GridData(GridData.FILL, GridData.FILL, true, true);
			}
			control.setLayoutData(data);
		}
		else {
			int order = ((AlignmentLayout) layout).orderCache++;
			control.setLayoutData(new AlignmentData(SWT.FILL, order, 0));
		}
	}

	public void alignFill(Control control, int minSize) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		int order = ((AlignmentLayout) layout).orderCache++;
		control.setLayoutData(new AlignmentData(SWT.FILL, order, minSize));
	}

	public void alignGrow(Control control) {
		Composite parent = control.getParent();
		Layout layout = parent.getLayout();
		// Fills its cell in both directions without grabbing extra space, so it grows only when
		// other controls widen its row or column.
		Assert.isTrue(layout instanceof GridLayout);
		control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
	}

	/**
	 * Create a GridLayout with standard margins and spacing
	 * @param numColumns number of columns to set
	 * @return the layout
	 */
	public GridLayout createFormGridLayout(int numColumns) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		// Vertical spacing keeps the GridLayout default.
		layout.horizontalSpacing = 10;
		return layout;
	}

	/**
	 * Create a GridLayout with the margins zeroed out
	 * @param numColumns number of columns to set
	 * @return the layout
	 */
	public GridLayout createMarginlessGridLayout(int numColumns) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 10;
		return layout;
	}
}
