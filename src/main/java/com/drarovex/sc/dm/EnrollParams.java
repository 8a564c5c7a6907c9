/*
 * An immutable value object. The three ints are fixed at construction and returned unchanged, with
 * no checks on their range or combination.
 */
package com.drarovex.sc.dm;

/**
 * irisMode: bit 1 the left eye, bit 2 the right, 3 both. workMode: 0 enrolls, 1 identifies.
 * reserve: bit 0x1 keeps the preview and bit 0x2 the flash on after the task.
 */
public class EnrollParams {
    private final int irisMode;
    private final int workMode;
    private final int reserve;

    public EnrollParams(int irisMode, int workMode, int reserve) {
        this.irisMode = irisMode;
        this.workMode = workMode;
        this.reserve = reserve;
    }

    public int getIrisMode() {
        return irisMode;
    }

    public int getWorkMode() {
        return workMode;
    }

    public int getReserve() {
        return reserve;
    }
}
