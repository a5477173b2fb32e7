/*
 * Subtype of TextValue that only forwards its string to the parent constructor.
 */
package cn.com.dorrario.dfp.android.obj.value;

public class LabeledValue extends TextValue {
    public LabeledValue(String value) {
        super(value);
    }
}
