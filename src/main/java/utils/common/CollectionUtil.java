/*
 * Reports true for a null list or one with no elements.
 */
package utils.common;

import java.util.List;

public class CollectionUtil {

    public static boolean isListEmpty(List<?> arrayList) {

        return arrayList == null || arrayList.size() == 0;
    }

}
