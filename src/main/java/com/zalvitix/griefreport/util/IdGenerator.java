package com.zalvitix.griefreport.util;

import java.util.Collection;

public class IdGenerator {

    /**
     * The id after the highest one in use; 1 when none is.
     */
    public static int next(Collection<Integer> used) {
        return used.stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
    }
}
