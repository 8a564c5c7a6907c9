package com.drarovex.ia.state;

/**
 * State of the running task: work mode wm, running flag ieis (1 while running), the enrolled
 * counts of the left (len), right (ren) and face (fen) templates.
 */
public class EnrollIdentifyInfo {
    private static final EnrollIdentifyInfo instance = new EnrollIdentifyInfo();

    public int se, sf;
    public int len, ren, fen;
    public int ieis, feis;
    public int wm;

    public static EnrollIdentifyInfo getInstance() {
        return instance;
    }
}
