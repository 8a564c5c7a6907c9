/*
 * eye is fixed at construction, while templates is a mutable list that EnrollTask and Capture
 * append to.
 */
package com.drarovex.irisalgo.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One eye's enrolled templates. eye is 1 for the left eye and 2 for the right.
 */
public class EnrFeatrueStruct {
    public final int eye;
    public final List<byte[]> templates = new ArrayList<>();

    public EnrFeatrueStruct(int eye) {
        this.eye = eye;
    }
}
