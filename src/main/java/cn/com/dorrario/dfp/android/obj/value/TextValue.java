/*
 * Holds one string given at construction and returns it unchanged from getValue.
 */
package cn.com.dorrario.dfp.android.obj.value;

public class TextValue {
    private String value;
    private String label;

    public TextValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
