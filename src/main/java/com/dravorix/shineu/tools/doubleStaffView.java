/*
 * Draws a ruler whose value steps by one interval for each horizontal drag of 12 pixels, with a
 * second scale converted by rate. onTouchEvent records the step and calls invalidate. onDraw then
 * lets draw apply the step to result, paint the background, lay out three labelled major ticks
 * through initStaff and draw the red pointer line. After every touch event the two TextViews show
 * result minus interdistant, once as is and once divided by rate. Sizes are read through
 * MyApplication's context, which must exist before the view is built.
 */
package com.dravorix.shineu.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.MyApplication;

public class doubleStaffView extends View {
    /**
     * Stays true until the first drag step, and while it is true every draw resets result to
     * initValue.
     */
    private boolean isInit = true;
    /**
     * Conversion ratio between the two scales, used both for the second scale's label values and
     * for its tick spacing.
     */
    private final float rate = 2.5F;  //双尺换算比率
    private int textwidth = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_textsize);
    private int interdistant;
    private Bitmap background;
    private Paint paint;
    private Canvas canvas;
    private Bitmap staff;
    private Bitmap pointer;

    /**
     * Pending step set by onTouchEvent: 1 adds one interval, -1 subtracts one and 0 means no step.
     */
    private int direction = 0;
    private int initBx = 77;
    private int by = 0;
    private int bw = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_width);
    private int bh = 31;
    private int sx = 18;
    private int sy = 36;
    /**
     * Pixel spacing between two major ticks. Each major step covers ten intervals, split into
     * minor ticks move pixels apart.
     */
    private int jiange = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_jiangge);
    private final int yingcunjiange = (int) (jiange * rate);
    /**
     * Width of one minor tick, using integer division: a jiange of 57 gives 5.
     */
    private int move = jiange / 10;
    private int num_left = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_num_left);
    private float result = 0;


    //文本
    private TextView mTextView1;
    private TextView mTextView2;
    private float initx = 0;
    private float interval;

    private int min, max;
    private float initValue;
    private String unit;

    /**
     * min and max bound the shown value (result minus interdistant) while dragging, and interval
     * is how much one step changes result. Both TextViews are written on every touch event, so
     * neither may be null.
     */
    public doubleStaffView(Context context, float initValue, float interval, String unit,
                           TextView mTextView1, TextView mTextView2,
                           int interdistant, int min, int max) {
        super(context);
        this.min = min;
        this.max = max;
        paint = new Paint();
        paint.setTextSize(40);
        setFocusable(true); //设可接受焦点
        background = BitmapFactory.decodeResource(getResources(), R.drawable.rulebg);
        pointer = BitmapFactory.decodeResource(getResources(), R.drawable.rule_cursor);
        this.mTextView1 = mTextView1;
        this.mTextView2 = mTextView2;
        this.initValue = initValue;
        this.interval = interval;
        this.unit = unit;
        this.interdistant = interdistant;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is kept so that draw and initStaff can paint on it; draw does nothing before
        // the first onDraw.
        this.canvas = canvas;
        draw();
        super.onDraw(canvas);
    }

    public void draw() {
        if (canvas != null) {
            canvas.drawColor(Color.WHITE);

            paint.setAntiAlias(true);

            paint.setColor(getResources().getColor(R.color.rulercoler));

            paint.setTextSize(MyApplication.getContext().getResources().getDimension(R.dimen.ruler_textsize));

            canvas.drawBitmap(background, new Matrix(), paint);

            // The first draw shows initValue. A later draw applies the one-interval step set by the
            // last touch move once, so another redraw leaves the value as it is.
            if (isInit) {
                result = initValue;  //设置默认值;
            } else {
                switch (direction) {
                    case 1:
                        result = Arithmetic.add(result, interval);
                        break;
                    case -1:
                        result = Arithmetic.sub(result, interval);
                        // Decreasing steps stop at 0. Increasing steps are limited only by the max
                        // check in onTouchEvent.
                        if (result < 0) {
                            result = 0;
                        }
                        break;
                    default:
                        break;
                }
                direction = 0;
            }

            initStaff();

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.RED);

            //表距
            int biaoju = num_left + jiange;
            // The pointer line sits at num_left + jiange, the same x where initStaff centres the
            // second scale.
            canvas.drawLine(biaoju, 0, biaoju, canvas.getHeight() - 6, mPaint);

            Paint reslutPaint = new Paint();
            reslutPaint.setColor(Color.BLUE);
            reslutPaint.setTextSize(45);
        }
    }

    /**
     * Paints three major ticks jiange apart with their minor ticks, plus the second scale around
     * the pointer x. mod is result's position inside its ten-interval major step. It sets where
     * the first tick goes and which tick (midd) carries the value result - mod*interval.
     */
    private void initStaff() {

        int bx = initBx;
        int num_x = num_left;

        int mod = 0;
        int midd = 2;

        if (result != 0) {
            // With interval 1, a result of 23 gives mod 3 and a result of 22 gives mod 2. A result
            // of 0 keeps mod at 0 without dividing.
            mod = (int) (Arithmetic.div(result, interval, 1) % 10);
            bx += move * mod;
        }

        // For mod 3 (result 23): midd is 1, num_x = num_left + 7*move and the labels are 10, 20,
        // 30. For mod 2 (result 22): midd is 2, num_x = num_left - 2*move and the labels are 0,
        // 10, 20.
        if (mod >= 3) {
            midd = 1;
            num_x += (10 - mod) * move;
        } else {
            num_x -= mod * move;
        }

        float text = 0;

        int basicheight = (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_basicheight);
        int tagheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_tagheight);
        int tagmidheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_tagmidheight);
        int tagminheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_tagminheight);
        int textheight = basicheight + (int) MyApplication.getContext().getResources().getDimension(R.dimen.ruler_textheight);

        //双尺标距高度
        int doubleruler_textheight = (int) MyApplication.getContext().getResources().getDimension(R.dimen.doubleruler_textheight);
        int doubleruler_tagheight = (int) MyApplication.getContext().getResources().getDimension(R.dimen.doubleruler_tagheight);

        for (int i = 0; i < 3; i++) {
            if (i < midd) {
                // Ticks before midd count down by ten intervals each from the major value at or
                // below result.
                text = result - mod * interval - (midd - i) * 10 * interval;
            } else if (i == midd) {
                text = result - mod * interval;
                int x = num_left + jiange;
                int h = doubleruler_textheight;
                // Second-scale value at the pointer: a result of 6 gives 2.0 and a result of 7
                // gives 2.4.
                float tem = (result - 1) / rate;
                int text2 = (int) Math.floor(tem);

                //中间和两边取值实际上相等
                if (tem == text2) {

                    //中间
                    canvas.drawLine(x, canvas.getHeight() - basicheight,
                            x, canvas.getHeight() - doubleruler_tagheight, paint);
                    // When tem is whole, the pointer lands on a mark, so that mark and one on each
                    // side are drawn, measured up from the bottom edge. Labels shift left by move
                    // to sit near their tick.
                    canvas.drawText(Integer.toString(text2), x - move, canvas.getHeight() - h, paint);


                    //左边
                    canvas.drawLine(x - yingcunjiange, canvas.getHeight() - basicheight,
                            x - yingcunjiange, canvas.getHeight() - doubleruler_tagheight, paint);
                    canvas.drawText(Integer.toString(text2 - 1),
                            x - yingcunjiange - move, canvas.getHeight() - h, paint);

                    //右边
                    canvas.drawLine(yingcunjiange + x, canvas.getHeight() - basicheight,
                            yingcunjiange + x, canvas.getHeight() - doubleruler_tagheight, paint);
                    canvas.drawText(Integer.toString(text2 + 1),
                            yingcunjiange + x - move, canvas.getHeight() - h, paint);
                } else {
                    // The fractional part sets the offsets. For tem 2.4, mark 2 lies
                    // 0.4*yingcunjiange left of the pointer and mark 3 lies 0.6*yingcunjiange
                    // right of it.
                    int distant = (int) ((tem - text2) * yingcunjiange);
                    int distant2 = yingcunjiange - distant;

                    //左边点
                    canvas.drawLine(x - distant, canvas.getHeight() - basicheight,
                            x - distant, canvas.getHeight() - doubleruler_tagheight, paint);
                    canvas.drawText(Integer.toString(text2),
                            x - distant - move, canvas.getHeight() - h, paint);

                    //右边点
                    canvas.drawLine(x + distant2, canvas.getHeight() - basicheight,
                            x + distant2, canvas.getHeight() - doubleruler_tagheight, paint);
                    canvas.drawText(Integer.toString(text2 + 1),
                            x + distant2 - move, canvas.getHeight() - h, paint);
                }
            } else {
                text += 10 * interval;
            }
            //解决精度问题
            text = Arithmetic.round(text, 1);
            // Negative labels and their major ticks are skipped, but the minor ticks are still
            // drawn.
            if (text >= 0) {
                // 大刻度
                canvas.drawLine(num_x, basicheight, num_x, tagheight, paint);
                canvas.drawText(Integer.toString((int) text), num_x - move, textheight, paint);
            }
            int j;
            for (j = 1; j <= 9; j++) {
                float jiangju = jiange / 10;
                // Each major tick gets nine minor ticks to its left, with the fifth drawn taller.
                if (j == 5) {
                    canvas.drawLine(num_x - j * jiangju, basicheight, num_x - j * jiangju, tagmidheight, paint);
                } else {
                    canvas.drawLine(num_x - j * jiangju, basicheight, num_x - j * jiangju, tagminheight, paint);
                }
            }

            // Only the last major tick also gets nine minor ticks to its right.
            if (i == 2) {
                for (j = 1; j <= 9; j++) {
                    float jiangju = jiange / 10;
                    if (j == 5) {
                        canvas.drawLine(num_x + j * jiangju, basicheight, num_x + j * jiangju, tagmidheight, paint);
                    } else {
                        canvas.drawLine(num_x + j * jiangju, basicheight, num_x + j * jiangju, tagminheight, paint);
                    }
                }
            }

            num_x += jiange;
        }

        Rect src = new Rect();
        src.left = bx;
        src.top = by;
        src.right = bw + bx;
        src.bottom = bh;

        Rect dst = new Rect();
        dst.left = sx;
        dst.top = sy;
        dst.right = sx + bw;
        dst.bottom = sy + bh;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float lastx;
        // This is the shown value before this event's step, and the min and max checks compare
        // against it.
        float tem = Arithmetic.round(result - interdistant, 1);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initx = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                lastx = event.getX();
                // A move of more than 12 pixels is one step, and initx resets so each further 12
                // pixels can step again. Dragging right lowers the value; dragging left raises it.
                if (lastx > initx + 12) {
                    if (tem > min) {
                        isInit = false;
                        direction = -1;
                        initx = lastx;
                        invalidate();
                    }
                } else if (lastx < initx - 12) {
                    if (tem < max) {
                        isInit = false;
                        direction = 1;
                        initx = lastx;
                        invalidate();
                    }
                }
                break;
        }
        // The TextViews show result as of the last draw, because a step set here is applied only
        // when the invalidated view redraws.
        mTextView1.setText(Float.toString(Arithmetic.round(result - interdistant, 1)));
        mTextView2.setText(Float.toString(Arithmetic.round((result - interdistant) / rate, 0)));
        return true;
    }

    /**
     * Returns the raw value, without subtracting interdistant.
     */
    public float getResult() {
        return result;
    }
}
