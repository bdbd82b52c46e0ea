package com.zenlanor.clock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.clock.log.Logger;

/**
 * A vertical wheel of numbers from minValue to maxValue, or of displayed values in their place.
 * The middle row is a text field that takes typed input; the row above steps down and the row
 * below steps up, once per tap and repeatedly while held; dragging scrolls the wheel and a fling
 * keeps it going. The wheel stops at both ends. A change made by the user is reported to the
 * listener with the old and new values.
 */
public class NumberPicker extends LinearLayout {
	static final boolean DEBUG = Logger.DEBUG;
	static final char[] DIGIT_CHARACTERS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	/** Button 1 is the bottom (step up) row and 2 the top (step down) row. */
	static final int BUTTON_BOTTOM = 1;
	static final int BUTTON_TOP = 2;
	private static final int SNAP_DURATION = 300;
	private static final int TEXT_COLOR = 0xFF333333;
	private static final int PRESSED_COLOR = 0x33000000;

	final EditText inputText;
	String[] displayedValues;
	int minValue;
	int maxValue;
	int value;
	long repeatInterval = 300;
	boolean topButtonPressed;
	boolean bottomButtonPressed;
	int topButtonBottom;
	int bottomButtonTop;

	private int previousValue;
	private OnRangeChangeListener onRangeChangeListener;
	private PressedStateHelper pressedStateHelper;
	private SelectionSetterRunnable selectionSetter;
	private Runnable repeatRunnable;
	private boolean repeatIncrement;
	private final FlingScroller flingScroller;
	private final FlingScroller adjustScroller;
	private int previousScrollerY;
	/** How far the wheel is drawn moved down from rest, in px. */
	private int scrollOffset;
	private int rowHeight;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private float downY;
	private float lastY;
	private long downTime;
	private boolean dragging;
	private boolean stoppedScroll;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pressedPaint = new Paint();

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity() / 8;
		flingScroller = new FlingScroller(context, null, true);
		adjustScroller = new FlingScroller(context, new DecelerateInterpolator(2.5F));

		inputText = new EditText(context);
		inputText.setBackgroundDrawable(null);
		inputText.setGravity(Gravity.CENTER);
		inputText.setSingleLine(true);
		inputText.setTextColor(TEXT_COLOR);
		inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		inputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		inputText.setFilters(new InputFilter[] { createInputFilter() });
		inputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		inputText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputText.selectAll();
				} else {
					validateInput();
				}
			}
		});
		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validateInput();
				}
				return false;
			}
		});
		addView(inputText);

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(inputText.getTextSize());
		smallTextPaint.setTextAlign(Paint.Align.CENTER);
		smallTextPaint.setTextSize(inputText.getTextSize() / 2);
		pressedPaint.setColor(PRESSED_COLOR);
	}

	public void setOnRangeChangeListener(OnRangeChangeListener listener) {
		onRangeChangeListener = listener;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Sets the value, kept within the range; the listener is not called.
	 */
	public void setValue(int value) {
		setValueInternal(value, false);
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (value < minValue) {
			value = minValue;
		}
		updateInputTextView();
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (value > maxValue) {
			value = maxValue;
		}
		updateInputTextView();
		invalidate();
	}

	/**
	 * Texts shown for minValue, minValue + 1 ...; typed input then completes to them.
	 */
	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		if (displayedValues != null) {
			inputText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			inputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		}
		updateInputTextView();
		invalidate();
	}

	/**
	 * A disabled picker shows its value greyed and takes no touches or typing.
	 */
	public void setPickerEnabled(boolean enabled) {
		setEnabled(enabled);
		inputText.setEnabled(enabled);
	}

	NumberKeyListener createInputFilter() {
		return new NumberPickerKeyListener(this);
	}

	/**
	 * The value the text means: the first displayed value it starts, ignoring case, or else the
	 * number it is; minValue when it is neither.
	 */
	int parseValue(String text) {
		if (displayedValues != null) {
			String lower = text.toLowerCase();
			for (int i = 0; i < displayedValues.length; i++) {
				if (displayedValues[i].toLowerCase().startsWith(lower)) {
					return minValue + i;
				}
			}
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return minValue;
		}
	}

	String formatValue(int v) {
		if (displayedValues != null) {
			return displayedValues[v - minValue];
		}
		return String.valueOf(v);
	}

	/**
	 * A second, smaller line drawn under a row's value; none here.
	 */
	String secondaryLabel(int v) {
		return null;
	}

	void postSetSelection(int start, int end) {
		if (selectionSetter == null) {
			selectionSetter = new SelectionSetterRunnable(this);
		} else {
			removeCallbacks(selectionSetter);
		}
		selectionSetter.start = start;
		selectionSetter.end = end;
		post(selectionSetter);
	}

	/** Lights a row once the tap timeout has passed, until clearPressed. */
	void showPressed(int button) {
		pressedHelper().startDelayed(button);
	}

	/** Flashes a row once. */
	void flashPressed(int button) {
		pressedHelper().startNow(button);
	}

	void clearPressed() {
		pressedHelper().stop();
	}

	private PressedStateHelper pressedHelper() {
		if (pressedStateHelper == null) {
			pressedStateHelper = new PressedStateHelper(this);
		}
		return pressedStateHelper;
	}

	/** Steps repeatedly, every repeatInterval, from the long-press timeout on. */
	void startRepeat(boolean increment) {
		if (repeatRunnable == null) {
			repeatRunnable = new Runnable() {
				@Override
				public void run() {
					changeValueByOne(repeatIncrement);
					postDelayed(this, repeatInterval);
				}
			};
		}
		removeCallbacks(repeatRunnable);
		repeatIncrement = increment;
		postDelayed(repeatRunnable, ViewConfiguration.getLongPressTimeout());
	}

	void stopRepeat() {
		if (repeatRunnable != null) {
			removeCallbacks(repeatRunnable);
		}
	}

	/**
	 * After a change made by the user: refresh the field and tell the listener.
	 */
	void onUserChange() {
		updateInputTextView();
		notifyChange();
	}

	void notifyChange() {
		if (onRangeChangeListener != null) {
			onRangeChangeListener.onRangeChange(previousValue, value);
		}
	}

	final void updateInputTextView() {
		if (value >= minValue && value <= maxValue) {
			inputText.setText(formatValue(value));
		}
	}

	/**
	 * One step up or down; nothing past either end.
	 */
	final void changeValueByOne(boolean increment) {
		setValueInternal(increment ? value + 1 : value - 1, true);
	}

	private void setValueInternal(int newValue, boolean byUser) {
		newValue = Math.max(minValue, Math.min(maxValue, newValue));
		if (newValue == value) {
			updateInputTextView();
			return;
		}
		previousValue = value;
		value = newValue;
		if (byUser) {
			onUserChange();
		} else {
			updateInputTextView();
		}
		invalidate();
	}

	/**
	 * Takes what was typed: a value within the range becomes the value, anything else is
	 * replaced by the current value's text.
	 */
	private void validateInput() {
		String text = inputText.getText().toString();
		if (text.length() == 0) {
			updateInputTextView();
		} else {
			setValueInternal(parseValue(text), true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		inputText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = resolveSize(Math.max(inputText.getMeasuredWidth(), getSuggestedMinimumWidth()) + horizontalPadding,
				widthMeasureSpec);
		int height = resolveSize(3 * inputText.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		inputText.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(inputText.getMeasuredHeight(), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int inputWidth = inputText.getMeasuredWidth();
		int inputHeight = inputText.getMeasuredHeight();
		int left = (width - inputWidth) / 2;
		int top = (height - inputHeight) / 2;
		inputText.layout(left, top, left + inputWidth, top + inputHeight);
		// The rows above and below the field are the buttons.
		rowHeight = inputHeight;
		topButtonBottom = top;
		bottomButtonTop = top + inputHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		if (topButtonPressed) {
			canvas.drawRect(0, 0, width, topButtonBottom, pressedPaint);
		}
		if (bottomButtonPressed) {
			canvas.drawRect(0, bottomButtonTop, width, getHeight(), pressedPaint);
		}
		if (maxValue < minValue) {
			return;
		}
		boolean moving = inputText.getVisibility() != VISIBLE;
		float center = getHeight() / 2.0F + scrollOffset;
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = -2; i <= 2; i++) {
			int v = value + i;
			if (v < minValue || v > maxValue) {
				continue;
			}
			float y = center + i * rowHeight;
			int alpha = isEnabled() ? (i == 0 ? 255 : 128) : 64;
			textPaint.setColor(TEXT_COLOR);
			textPaint.setAlpha(alpha);
			if (i != 0 || moving) {
				canvas.drawText(formatValue(v), width / 2.0F, y + textOffset, textPaint);
			}
			String secondary = secondaryLabel(v);
			if (secondary != null) {
				smallTextPaint.setColor(TEXT_COLOR);
				smallTextPaint.setAlpha(alpha);
				canvas.drawText(secondary, width / 2.0F, y + rowHeight / 2.0F - smallTextPaint.descent(), smallTextPaint);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			downTime = event.getEventTime();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that starts on the field scrolls the wheel too.
			if (Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			downTime = event.getEventTime();
			dragging = false;
			// A touch stops a running wheel; its release then only settles it.
			stoppedScroll = !flingScroller.isFinished() || !adjustScroller.isFinished();
			flingScroller.forceFinished();
			adjustScroller.forceFinished();
			if (!stoppedScroll) {
				if (y < topButtonBottom) {
					showPressed(BUTTON_TOP);
					startRepeat(false);
				} else if (y > bottomButtonTop) {
					showPressed(BUTTON_BOTTOM);
					startRepeat(true);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				clearPressed();
				stopRepeat();
			}
			if (dragging) {
				scrollRows((int) (y - lastY));
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			stopRepeat();
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			if (dragging) {
				if (Math.abs(velocity) > minFlingVelocity) {
					fling(velocity);
				} else {
					snap();
				}
			} else if (stoppedScroll) {
				snap();
			} else if (event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
				if (y < topButtonBottom) {
					changeValueByOne(false);
					flashPressed(BUTTON_TOP);
				} else if (y > bottomButtonTop) {
					changeValueByOne(true);
					flashPressed(BUTTON_BOTTOM);
				}
			} else {
				clearPressed();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			stopRepeat();
			clearPressed();
			snap();
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/**
	 * Moves the wheel by dy px (down when positive). Each time a neighbouring row passes the
	 * middle it becomes the value; at either end the wheel goes no further.
	 */
	private void scrollRows(int dy) {
		if (rowHeight == 0) {
			return;
		}
		scrollOffset += dy;
		while (scrollOffset > rowHeight / 2 && value > minValue) {
			scrollOffset -= rowHeight;
			changeValueByOne(false);
		}
		while (scrollOffset < -rowHeight / 2 && value < maxValue) {
			scrollOffset += rowHeight;
			changeValueByOne(true);
		}
		if ((value <= minValue && scrollOffset > 0) || (value >= maxValue && scrollOffset < 0)) {
			scrollOffset = 0;
			flingScroller.forceFinished();
		}
		if (scrollOffset != 0) {
			inputText.setVisibility(INVISIBLE);
		}
		invalidate();
	}

	private void fling(int velocity) {
		previousScrollerY = velocity > 0 ? 0 : Integer.MAX_VALUE;
		flingScroller.fling(previousScrollerY, 0, velocity);
		inputText.setVisibility(INVISIBLE);
		invalidate();
	}

	/**
	 * Brings the nearest row to rest in the middle, where the field shows again.
	 */
	private void snap() {
		if (scrollOffset != 0) {
			previousScrollerY = 0;
			adjustScroller.startScroll(-scrollOffset, SNAP_DURATION);
		} else {
			inputText.setVisibility(VISIBLE);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		FlingScroller scroller = flingScroller;
		if (scroller.isFinished()) {
			scroller = adjustScroller;
			if (scroller.isFinished()) {
				return;
			}
		}
		scroller.computeScrollOffset();
		int currentY = scroller.getCurrY();
		if (previousScrollerY == 0) {
			previousScrollerY = scroller.getStartY();
		}
		scrollRows(currentY - previousScrollerY);
		previousScrollerY = currentY;
		if (!scroller.isFinished()) {
			invalidate();
		} else if (scroller == flingScroller) {
			snap();
		} else {
			scrollOffset = 0;
			inputText.setVisibility(VISIBLE);
			invalidate();
		}
	}
}
