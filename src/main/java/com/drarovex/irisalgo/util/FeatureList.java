/*
 * A thin ordered wrapper over a list. get throws IndexOutOfBoundsException outside 0 to size() -
 * 1, and IdentifyTask walks it in insertion order.
 */
package com.drarovex.irisalgo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The enrolled entries an identify task matches against; an entry's index is what
 * onIdentifyComplete reports.
 */
public class FeatureList {
    private final List<EnrFeatrueStruct> entries = new ArrayList<>();

    public void add(EnrFeatrueStruct entry) {
        entries.add(entry);
    }

    public int size() {
        return entries.size();
    }

    public EnrFeatrueStruct get(int index) {
        return entries.get(index);
    }
}
