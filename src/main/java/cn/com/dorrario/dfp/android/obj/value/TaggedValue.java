/*
 * Subtype of TextValue that adds nothing beyond forwarding its string upward.
 */
package cn.com.dorrario.dfp.android.obj.value;

public class TaggedValue extends TextValue {
    public TaggedValue(String value) {
        super(value);
    }
}
