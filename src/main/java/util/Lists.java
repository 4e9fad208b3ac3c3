package util;

import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public abstract class Lists {
    /**
     * Gives an immutable empty list.
     */
    public static final <T> List<T> empty() {
        return Collections.emptyList();
    }
}
