/*
 * A bordered text field that listens to its own verify, modify, focus and mouse events. verifyText
 * can force uppercase, reject an edit whose resulting text fails a regex mask, and move focus on
 * once the text limit is reached. modifyText marks edits made while the field has focus. On focus
 * loss a changed field fires the SWTSWT.Changed event, and a listener that sets doit to false
 * restores the text the field had when it gained focus. getText returns null for an empty field.
 */
package com.rennerix.idt.commons.swt;

import com.rennerix.idt.commons.util.StringUtil;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class SWTText extends Text implements VerifyListener, FocusListener, MouseListener, ModifyListener {

	protected String title;

	protected Pattern mask;

	protected boolean upperCase;

	protected boolean autoTab;

	/**
	 * Set only inside setTextForce, so that verifyText lets programmatic text through unchecked.
	 */
	protected boolean skipVerify;

	/**
	 * True after a modification made while the control had focus. setText, setTextForce and
	 * focusLost clear it.
	 */
	protected boolean changed;

	/**
	 * The text at the moment focus was gained, which is restored when a Changed listener vetoes
	 * the edit.
	 */
	protected String oldText;
	
	/**
	 * The time focus was gained, in milliseconds, which mouseDown compares against.
	 */
	protected long when;

	protected boolean selectAll;
	
	public SWTText(Composite parent, int style) {
		super(parent, style | SWT.BORDER);
		setFont(parent.getFont());

		addFocusListener(this);
		addMouseListener(this);
		addVerifyListener(this);
		addModifyListener(this);
	}

	protected void checkSubclass() {
	}

	public void setText(String text) {
		if (text == null) {
			super.setText("");
		} else {
			super.setText(text);
		}
		// super.setText triggers modifyText, which sets changed while the field has focus.
		// Clearing it here keeps programmatic text from firing a Changed event.
		changed = false;
	}

	public void setText(String text, boolean editable) {
		setText(text);
		setEditable(editable);
	}

	/**
	 * Sets text past the mask, the uppercase rule and the text limit. The limit is raised to
	 * Text.LIMIT and skipVerify disables verifyText, and the nested finally blocks restore both
	 * even if setText throws.
	 */
	protected void setTextForce(String text) {
		int limit = getTextLimit();
		skipVerify = true;
		try {
			setTextLimit(Text.LIMIT);
			try {
				if (text == null) {
					super.setText("");
				} else {
					super.setText(text);
				}
				changed = false;
			} finally {
				setTextLimit(limit);
			}
		} finally {
			skipVerify = false;
		}
	}

	public String getText() {
		return StringUtil.emptyToNull(super.getText());
	}

	public void setPassword() {
		setEchoChar('*');
	}

	public void verifyText(VerifyEvent e) {
		if (skipVerify) {
			return;
		}

		String t = e.text;
		if (upperCase) {
			t = t.toUpperCase();
		}

		// The mask is tested against the whole text as it would be after the edit, that is the
		// current text with start..end replaced by the new text. For example, "12" with "3" typed
		// at start 2 and end 2 gives "123". A deletion arrives as empty text, so it is checked as
		// well.
		if (mask != null) {
			String text = super.getText();
			text = text.substring(0, e.start) + t + text.substring(e.end);

			if (!mask.matcher(text).matches()) {
				e.doit = false;
				return;
			}

			// Moves focus to the next control once the text reaches the limit, after the edit is in
			// the text, so the Changed event of the focus loss sees all of it.
			if (autoTab && text.length() >= getTextLimit()) {
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							traverse(SWT.TRAVERSE_TAB_NEXT);
						}
					}
				});
			}
		}
		
		// The uppercased text replaces what is inserted only after the mask has accepted it.
		if (upperCase) {
			e.text = t;
		}
	}

	public void setMask(String mask) {
		this.mask = Pattern.compile(mask);
	}

	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	public void setAutoTab(boolean autoTab) {
		this.autoTab = autoTab;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void focusGained(FocusEvent e) {
		selectAll();
		when = System.currentTimeMillis();
		oldText = super.getText();
	}

	public void focusLost(FocusEvent e) {
		if (changed) {
			Event event = new Event();
			notifyListeners(SWTSWT.Changed, event);
			// A vetoed edit is undone by restoring the text captured at focus gain. changed is
			// cleared in either case.
			if (!event.doit) {
				super.setText(oldText);
			}
			changed = false;
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/** A click that gave this control focus selects the content, rather than placing the caret. */
	public void mouseDown(MouseEvent e) {
		selectAll = System.currentTimeMillis() < when + 100;
	}

	/** Select content on mouse-up if the click just gave the control focus. */
	public void mouseUp(MouseEvent e) {
		if (selectAll) {
			selectAll();
		}
	}

	public void modifyText(ModifyEvent e) {
		// Only modifications made while the field has focus count as user edits.
		if (isFocusControl()) {
			changed = true;
		}
	}

	public void addChangedListener(ChangedListener listener) {
		// Wraps the listener so that SWTTypedListener dispatches Changed events to it.
		addListener(SWTSWT.Changed, new SWTTypedListener(listener));
	}
}
