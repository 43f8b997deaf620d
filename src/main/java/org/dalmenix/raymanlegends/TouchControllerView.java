/*
 * Draws an on-screen gamepad over the game and turns multi-touch input into a packed button mask,
 * axes for two sticks and two trigger values for TouchControllerBridge. buildControls lays out a
 * list of Control objects from the view size. onTouchEvent hit-tests that list, binds each pointer
 * id to the control it grabbed, and forwards moves and releases to that control. After each
 * change, sendState folds all controls into one snapshot, and sendStateToSdl passes it on only
 * when it differs from the last one sent. touchMode and menuMode decide which controls are drawn
 * and touchable, and a connected physical controller hides the overlay.
 */
package org.dalmenix.raymanlegends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.libsdl.app.SDLControllerManager;

public final class TouchControllerView extends View
{
    /**
     * Each button owns one bit, so held controls combine with bitwise OR in sendState.
     */
    private static final int DPAD_UP = 1;
    private static final int DPAD_DOWN = 2;
    private static final int DPAD_LEFT = 4;
    private static final int DPAD_RIGHT = 8;

    private static final int START = 16;
    private static final int BACK = 32;
    private static final int L3 = 64;
    private static final int R3 = 128;
    private static final int LB = 256;
    private static final int RB = 512;

    private static final int A = 0x1000;
    private static final int B = 0x2000;
    private static final int X = 0x4000;
    private static final int Y = 0x8000;

    /**
     * Drawing follows list order, and touch hit-testing walks the list backwards, so controls
     * added later win where hit areas overlap.
     */
    private final List<Control> controls = new ArrayList<>();
    /**
     * Maps a pointer id to the control it pressed. An entry lives only from that pointer's down
     * until its up, or until clearInput.
     */
    private final SparseArray<Control> pointers = new SparseArray<>();
    private final Paint art = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Multiplies each colour channel by 0xB0/0xFF, about 69%, to darken a pressed icon.
     */
    private final LightingColorFilter pressedFilter = new LightingColorFilter(0xFFB0B0B0, 0);

    private Bitmap bmpA, bmpB, bmpX, bmpY;
    private Bitmap bmpLB, bmpRB, bmpRT, bmpStart, bmpStick;
    private Stick leftStick;
    private Stick rightStick;
    private Control leftTrigger;
    private Control rightTrigger;
    /**
     * While false, nothing is drawn, touches are ignored and sendState reports a neutral pad.
     */
    private boolean controlsVisible;
    private float lastWidth;
    private float lastHeight;
    /**
     * Holds the last snapshot passed to the bridge, which sendStateToSdl compares against to skip
     * repeats. sentLY and sentRY hold the stick Y values negated.
     */
    private int sentButtons;
    private float sentLX;
    private float sentLY;
    private float sentRX;
    private float sentRY;
    private boolean sentLT;
    private boolean sentRT;
    /**
     * 0 allows every control, 1 allows only A and B, 3 acts like 0 outside menus, and any other
     * value hides only Y; see shown().
     */
    private int touchMode;
    private boolean menuMode;

    public TouchControllerView(final Context context)
    {
        super(context);
        setWillNotDraw(false);
        setFocusable(false);
        bmpA = load(R.drawable.btn_a);
        bmpB = load(R.drawable.btn_b);
        bmpX = load(R.drawable.btn_x);
        bmpY = load(R.drawable.btn_y);
        bmpLB = load(R.drawable.btn_lb);
        bmpRB = load(R.drawable.btn_rb);
        bmpRT = load(R.drawable.btn_rt);
        bmpStart = load(R.drawable.btn_start);
        bmpStick = load(R.drawable.stick_l);
        // Sets only the initial visibility; refreshForPhysicalController checks again later.
        controlsVisible = !hasPhysicalController();
    }

    public void refreshForPhysicalController()
    {
        setControlsVisible(!hasPhysicalController());
    }

    public void clearInput()
    {
        // Releases every control and drops all pointer bindings, then sends the resulting neutral
        // state so no button stays held.
        for(final Control control : controls)
            control.release();
        pointers.clear();
        sendState();
        invalidate();
    }

    public void disconnect()
    {
        clearInput();
        // Sends -1 as the mask directly, bypassing the cache. Setting sentButtons to -1 makes the
        // next sendState reach the bridge, because every mask built from the constants is
        // non-negative.
        TouchControllerBridge.trySetState(-1, 0f, 0f, 0f, 0f, 0f, 0f);
        sentButtons = -1;
    }

    public void setTouchMode(final int mode)
    {
        if(touchMode == mode)
            return;
        touchMode = mode;
        // A control held under the old mode may no longer be allowed, so all input is dropped.
        clearInput();
        invalidate();
    }

    private int shown()
    {
        // Returns the filter that allows() applies. menuMode forces the A/B filter unless
        // touchMode is 0, and hidden() catches that case first. Example: touchMode 3 gives 0
        // during play and 1 in a menu.
        if(touchMode == 0)
            return 0;
        if(menuMode)
            return 1;
        return touchMode == 3 ? 0 : touchMode;
    }

    private boolean allows(final Control control)
    {
        final int shown = shown();
        if(shown == 0)
            return true;

        // Sticks and the trigger are refused under the menu filter and allowed under the others.
        if(!(control instanceof IconButton))
            return shown != 1 && control != null;

        final int mask = ((IconButton)control).mask;
        if(shown == 1)
            return mask == A || mask == B;
        // Any filter other than 0 or 1 keeps the face, shoulder and Start buttons except Y.
        return mask != Y;
    }

    private boolean hidden()
    {
        // A menu with touch mode 0 hides the overlay entirely, and onTouchEvent then returns false
        // so touches pass through.
        return menuMode && touchMode == 0;
    }

    public void setMenuMode(final boolean enabled)
    {
        if(menuMode == enabled)
            return;
        menuMode = enabled;
        // Only entering a menu clears held input.
        if(menuMode)
            clearInput();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        sendState();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Neutralises the pad and marks the cache stale before the view leaves the window.
        disconnect();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);
        buildControls(w, h);
    }

    private Bitmap load(final int id)
    {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    private void buildControls(final float width, final float height)
    {
        // Kept so setControlsVisible can rebuild later; Stick.contains also reads lastWidth for
        // its half-screen hit area.
        lastWidth = width;
        lastHeight = height;
        controls.clear();

        // Scale to the shorter axis.
        final float scale = Math.min(width / 16f, height / 9f);

        // Left half is one drag area: press anywhere on the left half and it
        // acts as the stick centered there.
        leftStick = new Stick(width * 0.15f, height * 0.72f, scale * 1.05f);
        // The stick is first in the list, so hit-testing reaches it last, and any button over the
        // left half, such as LB, takes the touch instead.
        controls.add(leftStick);
        // This layout has no right stick and no left trigger, so sendState reports zero for those
        // channels.
        rightStick = null;
        leftTrigger = null;

        // Four A/X/Y/B diamond in the bottom-right.
        final float cx = width * 0.86f;
        final float cy = height * 0.66f;
        // Example at 1920x1080: scale is min(120, 120) = 120, so the diamond centre sits at
        // (1651.2, 712.8), each button is 114 px from it, and each has radius 74.4.
        final float step = scale * 0.95f;
        final float size = scale * 0.62f;
        controls.add(new IconButton(bmpA, cx, cy + step, size, A));
        controls.add(new IconButton(bmpB, cx + step, cy, size, B));
        controls.add(new IconButton(bmpX, cx - step, cy, size, X));
        controls.add(new IconButton(bmpY, cx, cy - step, size, Y));

        // Triggers/bumpers along the top.
        final float topY = height * 0.10f;
        // Shoulder icons get radius 0.725 times scale, which is 87 px at scale 120.
        final float shoulderSize = scale * 1.45f * 0.50f;
        controls.add(new IconButton(bmpLB, width * 0.08f, topY, shoulderSize, LB));
        controls.add(new IconButton(bmpRB, width * 0.80f, topY, shoulderSize, RB));
        // The trigger adds no bit to the mask; sendState reads its inUse flag as the rt value
        // instead.
        rightTrigger = new IconTrigger(bmpRT, width * 0.92f, topY, shoulderSize);
        controls.add(rightTrigger);

        // Start button in the top-middle.
        controls.add(new IconButton(bmpStart, width * 0.50f, topY, scale * 0.5f, START));

        // Rebuilding replaces the old controls with released ones, so the state is sent again from
        // the new set.
        sendState();
        invalidate();
    }

    private void drawIcon(final Canvas canvas, final Bitmap bmp, final float cx,
                          final float cy, final float radius, final boolean pressed)
    {
        // Drawn width is the diameter, and height follows the bitmap's aspect ratio. Pressed icons
        // shrink to 92% and get the darkening filter at full alpha, while idle ones draw at alpha
        // 235.
        final float aspect = (float)bmp.getHeight() / bmp.getWidth();
        final float draw = radius * 2f * (pressed ? 0.92f : 1.0f);
        final RectF dest = new RectF(cx - draw / 2, cy - draw * aspect / 2,
                                     cx + draw / 2, cy + draw * aspect / 2);
        art.setColorFilter(pressed ? pressedFilter : null);
        art.setAlpha(pressed ? 255 : 235);
        canvas.drawBitmap(bmp, null, dest, art);
        // Cleared so the shared Paint does not tint the next draw; alpha needs no reset because
        // every call sets it.
        art.setColorFilter(null);
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        if(hidden() || !controlsVisible)
            return;
        for(final Control control : controls)
            if(allows(control))
                control.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        // Refers only to the pointer that changed in this event; ACTION_MOVE reads every pointer
        // separately below.
        final int id = event.getPointerId(index);
        final float x = event.getX(index);
        final float y = event.getY(index);

        if(hidden())
            return false;

        switch(action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                if(!controlsVisible)
                    return false;
                // A control already held by another finger is skipped, so a second finger reaches
                // the control beneath it or nothing at all.
                for(int i = controls.size() - 1; i >= 0; i--) {
                    final Control control = controls.get(i);
                    if(!control.inUse && allows(control) && control.contains(x, y)) {
                        // The pointer stays bound to this control until it lifts, even if it
                        // slides off the control's area.
                        pointers.put(id, control);
                        control.press(x, y);
                        sendState();
                        invalidate();
                        return true;
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                boolean changed = false;
                // One move event batches all active pointers, so each tracked pointer updates its
                // own control.
                for(int i = 0; i < event.getPointerCount(); i++) {
                    final Control control = pointers.get(event.getPointerId(i));
                    if(control != null) {
                        control.move(event.getX(i), event.getY(i));
                        changed = true;
                    }
                }
                if(changed) {
                    sendState();
                    invalidate();
                }
                return changed;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                final Control control = pointers.get(id);
                // Fingers that landed on no control were never bound, so their lift is ignored.
                if(control == null)
                    return false;
                control.release();
                pointers.remove(id);
                sendState();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // The system took the gesture away, so every control is released and a neutral
                // state is sent.
                clearInput();
                return true;
            default:
                return false;
        }
    }

    public void setControlsVisible(final boolean visible)
    {
        // Releases all controls and rebuilds the layout when a size is known. buildControls also
        // sends state, and the later sendState covers the case before any size exists.
        controlsVisible = visible;
        for(final Control control : controls)
            control.release();
        pointers.clear();
        if(lastWidth > 0 && lastHeight > 0)
            buildControls(lastWidth, lastHeight);
        sendState();
        invalidate();
    }

    private void sendState()
    {
        if(!controlsVisible) {
            sendStateToSdl(0, 0f, 0f, 0f, 0f, false, false);
            return;
        }

        int buttons = 0;
        for(final Control control : controls)
            buttons |= control.buttons();

        // Stick yValue is positive for up. It is negated here and negated back in sendStateToSdl,
        // so the bridge gets the up-positive value while the cache stores the negated one.
        final float lx = leftStick == null ? 0f : leftStick.xValue;
        final float ly = leftStick == null ? 0f : -leftStick.yValue;
        final float rx = rightStick == null ? 0f : rightStick.xValue;
        final float ry = rightStick == null ? 0f : -rightStick.yValue;
        // Triggers are digital: held gives 1 and released gives 0.
        final boolean lt = leftTrigger != null && leftTrigger.inUse;
        final boolean rt = rightTrigger != null && rightTrigger.inUse;
        sendStateToSdl(buttons, lx, ly, rx, ry, lt, rt);
    }

    private void sendStateToSdl(final int buttons, final float lx, final float ly,
                                final float rx, final float ry, final boolean lt, final boolean rt)
    {
        // Skips the bridge when nothing has changed, so move events that yield the same values,
        // such as a clamped stick, cost nothing.
        if(buttons == sentButtons
                && lx == sentLX && ly == sentLY
                && rx == sentRX && ry == sentRY
                && lt == sentLT && rt == sentRT)
            return;

        sentButtons = buttons;
        sentLX = lx;
        sentLY = ly;
        sentRX = rx;
        sentRY = ry;
        sentLT = lt;
        sentRT = rt;
        TouchControllerBridge.trySetState(buttons, lx, -ly, rx, -ry, lt ? 1f : 0f, rt ? 1f : 0f);
    }

    private boolean hasPhysicalController()
    {
        // Any device that SDL treats as a joystick counts as a physical controller.
        for(final int id : InputDevice.getDeviceIds())
            if(SDLControllerManager.isDeviceSDLJoystick(id))
                return true;
        return false;
    }

    private float dp(final float value)
    {
        return value * getResources().getDisplayMetrics().density;
    }

    // ---- Controls -----------------------------------------------------------

    private abstract class Control
    {
        /**
         * True while a pointer holds the control. IconButton reports its bit, and sendState reads
         * the trigger, only in this state.
         */
        boolean inUse;
        abstract boolean contains(float x, float y);
        abstract void draw(Canvas canvas);
        int buttons() { return 0; }
        /**
         * By default, pressing marks the control held and applies the touch point as its first
         * move.
         */
        void press(final float x, final float y) { inUse = true; move(x, y); }
        void move(final float x, final float y) {}
        void release() { inUse = false; }
    }

    private final class Stick extends Control
    {
        /**
         * The centre moves to wherever the finger lands; the position from buildControls is only
         * the starting value.
         */
        float centerX;
        float centerY;
        final float radius;
        float xValue;
        float yValue;

        Stick(final float centerX, final float centerY, final float radius)
        {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }

        // Claim the whole left half so the stick follows the finger anywhere there.
        @Override
        boolean contains(final float x, final float y)
        {
            return x < lastWidth * 0.5f;
        }

        @Override
        void press(final float x, final float y)
        {
            // Recentres on the touch point instead of calling move, so the stick starts neutral
            // wherever the finger lands.
            inUse = true;
            centerX = x;
            centerY = y;
            xValue = 0f;
            yValue = 0f;
        }

        @Override
        void move(final float x, final float y)
        {
            // Offsets are scaled by the radius and clamped to the unit circle. Example with radius
            // 126: a finger 252 px right gives nx 2 and m 2, so nx becomes 1; a finger 5 px right
            // gives 0.04, which the dead zone sets to zero.
            float nx = (x - centerX) / radius;
            float ny = (y - centerY) / radius;
            final float m = (float)Math.sqrt(nx * nx + ny * ny);
            if(m > 1f) {
                nx /= m;
                ny /= m;
            }
            // Small dead zone.
            xValue = Math.abs(nx) < 0.08f ? 0f : nx;
            // Screen y grows downward, so ny is negated to make up positive.
            yValue = Math.abs(ny) < 0.08f ? 0f : -ny;
        }

        @Override
        void release()
        {
            super.release();
            xValue = 0f;
            yValue = 0f;
        }

        @Override
        void draw(final Canvas canvas)
        {
            // Drawn only while held, at the point where the finger first landed.
            if(!inUse)
                return;
            drawIcon(canvas, bmpStick, centerX, centerY, radius * 1.10f, false);
            // The knob travels at most 0.55 of the radius from the centre. yValue is subtracted
            // because it is up-positive while screen y grows downward.
            drawIcon(canvas, bmpStick, centerX + xValue * radius * 0.55f,
                     centerY - yValue * radius * 0.55f, radius * 0.50f, true);
        }
    }

    private final class IconButton extends Control
    {
        final Bitmap bmp;
        final float x;
        final float y;
        final float radius;
        final int mask;

        IconButton(final Bitmap bmp, final float x, final float y, final float radius,
                   final int mask)
        {
            this.bmp = bmp;
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.mask = mask;
        }

        @Override
        boolean contains(final float px, final float py)
        {
            final float dx = px - x;
            final float dy = py - y;
            // The hit circle is sqrt(1.5), about 1.22, times the drawn radius, so at radius 74.4 a
            // touch up to about 91 px from the centre counts.
            return dx * dx + dy * dy <= radius * radius * 1.5f;
        }

        @Override
        int buttons() { return inUse ? mask : 0; }

        @Override
        void draw(final Canvas canvas)
        {
            drawIcon(canvas, bmp, x, y, radius, inUse);
        }
    }

    /**
     * Uses the same hit test and drawing as IconButton but keeps the base buttons() of 0.
     */
    private final class IconTrigger extends Control
    {
        final Bitmap bmp;
        final float x;
        final float y;
        final float radius;

        IconTrigger(final Bitmap bmp, final float x, final float y, final float radius)
        {
            this.bmp = bmp;
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        @Override
        boolean contains(final float px, final float py)
        {
            final float dx = px - x;
            final float dy = py - y;
            return dx * dx + dy * dy <= radius * radius * 1.5f;
        }

        @Override
        void draw(final Canvas canvas)
        {
            drawIcon(canvas, bmp, x, y, radius, inUse);
        }
    }
}
