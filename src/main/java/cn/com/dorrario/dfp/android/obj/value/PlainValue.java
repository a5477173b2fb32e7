/*
 * Subtype of TextValue that only passes its string up to the parent constructor.
 */
package cn.com.dorrario.dfp.android.obj.value;

public class PlainValue extends TextValue {
    public PlainValue(String value) {
        super(value);
    }
}
