package com.drarovex.ia.state;

/**
 * The ring of per-frame status bits (ves, current slot cFI, filled slots vFN) and the counters
 * that DnSmpDetect reduces into the UI status fes.
 */
public class VisualStatus {
    private static final VisualStatus instance = new VisualStatus();

    public final int[] ves = new int[10];
    public int cFI, vFN;
    public int fes;
    public int fd = -1;
    public int bps, bc;
    public int sFC;
    public int dFC, sbfc;
    public int uan, aml, am, anf, anl, ans;

    public static VisualStatus getInstance() {
        return instance;
    }
}
