/*
 * Draws its own text line by line so that every wrapped line except the last, and except lines
 * ending in a newline, spreads its characters evenly across the content width. onDraw takes the
 * line breaks from the platform Layout, sets the shared viewWidth and baselineY fields, then hands
 * each qualifying line to drawJustifiedLine, which reads those fields. super.onDraw is never
 * called, so this drawing replaces the default text rendering.
 */
package com.brinevik.mobile.ytui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 这是一个字与字之间水平等距分布（两端对齐）的TextView。
 * 说明：TextView必须设置宽度，否则无效果
 * 功能： 除最后一行和以换行符结尾的行外，每个字与字之间水平间距相同
 */
public class JustifyTextView extends TextView {

    /**
     * Width inside the horizontal padding; written by onDraw and read by drawJustifiedLine.
     */
    private int viewWidth;  // 整个View的宽度
    private int baselineY;  // 每一行的基线的位置

    // 前面的空格
    public static final String TWO_CHINESE_BLANK = "  ";

    public JustifyTextView(Context con, AttributeSet attr) {
        super(con, attr);
    }

    /**
     * 描述:  画出两端对齐、字间等距的一行
     * 参数:  canvas － 画布
     * 参数： startIndex - 该句的首位坐标
     * 参数： line － 该句的内容
     * 参数： lineWidth － 该句的宽度
     */
    private void drawJustifiedLine(Canvas canvas, int startIndex, String line,
                                   float lineWidth) {
        float x = getPaddingLeft();  // 起始位置
        if (hasLeadingBlanks(startIndex, line)) {  // 行首有两个半角空格时，先原样画出空格，再跳过这2个空格
            canvas.drawText(TWO_CHINESE_BLANK, x, baselineY, getPaint());
            x += StaticLayout.getDesiredWidth(TWO_CHINESE_BLANK, getPaint());
            line = line.substring(2);
        }

        int index = 0;
        int factLength = line.length() - 1;  // 字与字之间的间隙个数
        if (line.length() > 2 && line.charAt(0) == '　'
                && line.charAt(1) == '　') {  // 这里的空格为全角的情况
            String substring = line.substring(0, 2);
            float blankWidth = StaticLayout.getDesiredWidth(substring, getPaint());
            canvas.drawText(substring, x, baselineY, getPaint());
            x += blankWidth;  // 跳过，以避免将前面带的全角空格也算进去

            index = 2;  // 因为头的2个已经画过，所以第一个字要从第3个开始
            factLength -= index;  // 空格之后才有间隙
        }

        // Spreads the spare width over the gaps: a content width of 300, a measured width of 280
        // and 11 characters give 10 gaps of 2 pixels, added after each character.
        float d = (viewWidth - lineWidth) / factLength;
        for (int i = index; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, baselineY, getPaint());
            x += cw + d;
        }
    }

    /**
     * 描述:  判断该句是否以两个半角空格开头（且长度大于3）
     */
    private boolean hasLeadingBlanks(int startIndex, String line) {
        if (line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ') {
            return true;
        }
        return false;
    }

    /**
     * 描述:  判断是否需要处理，如果可以处理，则不进行默认的画
     * 参数： line － 字符串
     * 返回： boolean - 需要处理返回true，需要默认处理则返回false
     */
    private boolean shouldJustify(String line) {
        // Empty lines and lines ending in a newline fall back to plain drawing, so paragraph ends
        // stay left aligned.
        if (line == null || line.length() == 0 || line.charAt(line.length() - 1) == '\n'){
            return false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        String text = getText().toString();

        // The first baseline sits one text size below the top padding; each later line moves down
        // by yInterval.
        baselineY = getPaddingTop();
        baselineY += getTextSize();

        Layout layout = getLayout();
        // Before the first layout pass there are no lines, so nothing is drawn.
        if (layout == null) return;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // 基线间距 = 字体高度 * 行间距系数 + 行间距
        int yInterval = (int) ((int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        // 计算每一行
        for (int i = 0; i < layout.getLineCount(); i++) {
            int startIndex = layout.getLineStart(i);
            int endIndex = layout.getLineEnd(i);
            // Measured over the whole line range, including any leading blanks that
            // drawJustifiedLine later draws separately.
            float lineWidth = StaticLayout.getDesiredWidth(text, startIndex, endIndex, getPaint()); //每行字符串的宽度
            String line = text.substring(startIndex, endIndex);
            if (shouldJustify(line)) {  // 判断是否需要绘制，如果需要，才进行循环并绘制
                if (i < layout.getLineCount() - 1) {
                    drawJustifiedLine(canvas, startIndex, line, lineWidth);
                } else {
                    canvas.drawText(line, getPaddingLeft(), baselineY, paint);  // 最后一行，原样画出来
                }
            } else {
                canvas.drawText(line, getPaddingLeft(), baselineY, paint);
            }
            baselineY += yInterval;
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
