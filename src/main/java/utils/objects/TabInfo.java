/*
 * Holds a tag and a class reference, both final and set once by the constructor.
 */
package utils.objects;

public class TabInfo {
    public final String tag;
    public final Class<?> clss;

    public TabInfo(String _tag, Class<?> _class) {
        tag = _tag;
        clss = _class;
    }
}
